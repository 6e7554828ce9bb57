/*
 * Callback contract for one download task, covering start, connection, overall and per-block
 * progress, retries, errors and completion. Every method receives the task, and ProgressListener
 * gives all of them empty bodies.
 */
package mathe.asdlibs.events.listeners;

import mathe.asdlibs.database.entities.DownloadTask;

/**
 * Events of one task, delivered on the main thread.
 */
public interface DownloadListener {
   void onStarted(DownloadTask task);

   void onConnected(DownloadTask task, long soFarBytes, long totalBytes);

   void onProgress(DownloadTask task, int taskId, double percent, long soFarBytes, int speed);

   void onBlockProgress(DownloadTask task, long soFarBytes, long totalBytes);

   void onBlockCompleted(DownloadTask task, long soFarBytes, long totalBytes);

   void onRetry(DownloadTask task);

   void onError(DownloadTask task, Exception e);

   void onCompleted(DownloadTask task);
}
