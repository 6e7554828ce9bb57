/*
 * Turns a task's start, connection, progress and completion events into one notification per task.
 * Notifications are cached in the shared CallbackSet under the task's download id. The first event
 * for a task creates one through createNotificationInfo and posts it. Later start, connection and
 * progress events repost it only when shouldUpdateNotification agrees. Completion posts a final
 * text without a bar and drops the entry; all other events keep ProgressListener's empty bodies.
 */
package mathe.asdlibs.notification;

import android.content.Context;

import com.belberen.videovaiokplayer.R;

import mathe.asdlibs.database.entities.DownloadTask;
import mathe.asdlibs.events.listeners.ProgressListener;

/**
 * Shows each task's progress in a notification of its own, made by createNotificationInfo.
 */
public abstract class TaskListener extends ProgressListener {
   private final Context context;
   private final CallbackSet<NotificationBuilder> notifications;

   public TaskListener(Context context, CallbackSet<NotificationBuilder> notifications) {
      this.context = context;
      this.notifications = notifications;
   }

   public abstract NotificationInfo createNotificationInfo(DownloadTask task);

   /**
    * Whether a task's notification, once shown, follows its progress.
    */
   protected abstract boolean shouldUpdateNotification(DownloadTask task, NotificationInfo info);

   @Override
   public void onStarted(DownloadTask task) {
      update(task, 0);
   }

   @Override
   public void onConnected(DownloadTask task, long soFarBytes, long totalBytes) {
      update(task, task.percent);
   }

   @Override
   public void onProgress(DownloadTask task, int taskId, double percentage, long soFarBytes, int speed) {
      // The cast truncates, so 49.9 percent shows as 49.
      update(task, (int) percentage);
   }

   @Override
   public void onCompleted(DownloadTask task) {
      end(task, R.string.download_done);
   }

   private NotificationInfo info(DownloadTask task) {
      NotificationBuilder info = notifications.get(task.getDownloadId());
      if (info == null) {
         // The result is cast, so createNotificationInfo must return a NotificationBuilder or this
         // throws ClassCastException.
         info = (NotificationBuilder) createNotificationInfo(task);
         notifications.put(task.getDownloadId(), info);
         // A new notification is posted at once with the task's stored percent, before the
         // caller's own update.
         info.show(task.percent, null);
      }
      return info;
   }

   private void update(DownloadTask task, int percent) {
      NotificationInfo info = info(task);
      if (shouldUpdateNotification(task, info)) {
         info.show(percent, null);
      }
   }

   private void end(DownloadTask task, int text) {
      info(task).show(-1, context.getString(text));
      // With the entry gone, a later event for the same id builds and posts a fresh notification.
      notifications.remove(task.getDownloadId());
   }
}
