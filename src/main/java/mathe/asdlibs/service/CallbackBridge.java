/*
 * Turns TransferCallback calls back into DownloadListener calls. Most methods fetch the current
 * task from the TaskStore by the model's taskId. onStarted, onRetry and onCompleted instead build
 * a new DownloadTask from the model alone. Only onProgress marks the task state 2 and posts the
 * listener call to the main looper; the others call the listener on the calling thread, and
 * onPending does nothing.
 */
package mathe.asdlibs.service;

import android.os.Handler;
import android.os.Looper;

import mathe.asdlibs.events.listeners.DownloadListener;
import mathe.asdlibs.mainWorker.FileDownloadTransferModel;
import mathe.asdlibs.database.TaskStore;
import mathe.asdlibs.database.TransferCallback;
import mathe.asdlibs.database.entities.DownloadTask;

public class CallbackBridge extends TransferCallback.TransferCallbackStub {
   public DownloadListener listener;
   Handler mainHandler = new Handler(Looper.getMainLooper());
   private final TaskStore taskStore;
   public CallbackBridge(TaskStore taskStore, DownloadListener listener){
      this.taskStore = taskStore;
      this.listener = listener;
   }
   @Override
   public void onProgress(final FileDownloadTransferModel model, final double percent, final long soFarBytes, final int speed) {
     // The lock covers the store lookup and the state change; the listener call runs later on the
     // main thread, outside it.
     synchronized (this){
        final DownloadTask task = taskStore.getTask(model.taskId);
        // The new state is set on the fetched object only and is not written back to the store
        // here.
        task.state = 2;
        mainHandler.post(new Runnable() {
           @Override
           public void run() {
              listener.onProgress(task, model.taskId, percent, soFarBytes, speed);
           }
        });
     }
   }

   @Override
   public void onPending(FileDownloadTransferModel model) {

   }

   @Override
   public void onConnected(FileDownloadTransferModel model, long soFarBytes, long totalBytes) {
      final DownloadTask task = taskStore.getTask(model.taskId);
      listener.onConnected(task, soFarBytes, totalBytes);
   }

   @Override
   public void onError(FileDownloadTransferModel model, String message) {
      final DownloadTask task = taskStore.getTask(model.taskId);
      listener.onError(task, new Exception(message));
   }

   @Override
   public void onStarted(FileDownloadTransferModel model) {
      // Built from the model rather than looked up, so it reflects the model's fields and not the
      // stored task.
      listener.onStarted(new DownloadTask(model));
   }

   @Override
   public void onBlockProgress(FileDownloadTransferModel model, long soFarBytes, long totalBytes) {
      final DownloadTask task = taskStore.getTask(model.taskId);
      listener.onBlockProgress(task, soFarBytes, totalBytes);
   }

   @Override
   public void onRetry(FileDownloadTransferModel model) {
      listener.onRetry(new DownloadTask(model));
   }

   @Override
   public void onBlockCompleted(FileDownloadTransferModel model, long soFarBytes, long totalBytes) {
      final DownloadTask task = taskStore.getTask(model.taskId);
      listener.onBlockCompleted(task, soFarBytes, totalBytes);

   }

   @Override
   public void onCompleted(FileDownloadTransferModel model) {
      listener.onCompleted(new DownloadTask(model));
   }


}
