package mathe.asdlibs.database;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import mathe.asdlibs.mainWorker.FileDownloadTransferModel;

/**
 * Binder interface through which the download service reports a task's events to a bound caller.
 */
public interface TransferCallback extends IInterface {
   void onStarted(FileDownloadTransferModel model) throws RemoteException;

   void onPending(FileDownloadTransferModel model) throws RemoteException;

   void onConnected(FileDownloadTransferModel model, long soFarBytes, long totalBytes) throws RemoteException;

   void onProgress(FileDownloadTransferModel model, double percent, long soFarBytes, int speed) throws RemoteException;

   void onBlockProgress(FileDownloadTransferModel model, long soFarBytes, long totalBytes) throws RemoteException;

   void onBlockCompleted(FileDownloadTransferModel model, long soFarBytes, long totalBytes) throws RemoteException;

   void onRetry(FileDownloadTransferModel model) throws RemoteException;

   void onError(FileDownloadTransferModel model, String message) throws RemoteException;

   void onCompleted(FileDownloadTransferModel model) throws RemoteException;

   /**
    * Local binder: in the service's own process the calls are plain Java calls.
    */
   abstract class TransferCallbackStub extends Binder implements TransferCallback {
      @Override
      public IBinder asBinder() {
         return this;
      }
   }
}
