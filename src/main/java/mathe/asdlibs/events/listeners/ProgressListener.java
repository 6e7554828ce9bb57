package mathe.asdlibs.events.listeners;

import mathe.asdlibs.database.entities.DownloadTask;

/**
 * A DownloadListener that overrides only what it needs, with the download manager's own events.
 */
public abstract class ProgressListener implements DownloadListener {
   @Override
   public void onStarted(DownloadTask task) {
   }

   @Override
   public void onConnected(DownloadTask task, long soFarBytes, long totalBytes) {
   }

   @Override
   public void onProgress(DownloadTask task, int taskId, double percent, long soFarBytes, int speed) {
   }

   @Override
   public void onBlockProgress(DownloadTask task, long soFarBytes, long totalBytes) {
   }

   @Override
   public void onBlockCompleted(DownloadTask task, long soFarBytes, long totalBytes) {
   }

   @Override
   public void onRetry(DownloadTask task) {
   }

   @Override
   public void onError(DownloadTask task, Exception e) {
   }

   @Override
   public void onCompleted(DownloadTask task) {
   }

   /**
    * Every segment is in; the file is being joined.
    */
   public void onDownloadFinished(DownloadTask task, long soFarBytes, long totalBytes) {
   }

   public void onPaused(DownloadTask task, long soFarBytes, long totalBytes) {
   }

   /**
    * The joined file is saved.
    */
   public void onDownloadCompleted(DownloadTask task) {
   }

   public void onTaskEnded(DownloadTask task) {
   }

   public void onTaskFinished(DownloadTask task) {
   }
}
