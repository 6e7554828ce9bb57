/*
 * Declares the calls a bound caller makes on the download service: enqueuing a url to a save path,
 * pausing, removing and querying tasks by id, starting the service's work, and registering or
 * unregistering TransferCallback objects that hear each task's events. Task data crosses as
 * FileDownloadTransferModel. Every call may throw RemoteException, as Binder interfaces require,
 * so callers handle it even for a local stub.
 */
package mathe.asdlibs.database;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import mathe.asdlibs.mainWorker.FileDownloadTransferModel;

/**
 * Binder interface of the download service.
 */
public interface DownloadServiceContract extends IInterface {
   FileDownloadTransferModel getModel(int taskId) throws RemoteException;

   void start() throws RemoteException;

   FileDownloadTransferModel findModel(String url, String fileName) throws RemoteException;

   void enqueue(String url, String savePath, int priority) throws RemoteException;

   void enqueue(String url, String savePath, int priority, int chunks, FileDownloadHeader header) throws RemoteException;

   void register(TransferCallback callback) throws RemoteException;

   void unregister(TransferCallback callback) throws RemoteException;

   boolean setLegacyMode(boolean legacyMode) throws RemoteException;

   boolean isRunning() throws RemoteException;

   boolean pause(int id) throws RemoteException;

   long getSoFarBytes(int id) throws RemoteException;

   int getErrorCode(int id) throws RemoteException;

   void remove(int id) throws RemoteException;

   long getTotalBytes(int id) throws RemoteException;

   int getStatus(int id) throws RemoteException;

   /**
    * Local binder: a caller in the service's process gets the service object itself.
    */
   abstract class ServiceStub extends Binder implements DownloadServiceContract {
      @Override
      public IBinder asBinder() {
         return this;
      }
   }
}
