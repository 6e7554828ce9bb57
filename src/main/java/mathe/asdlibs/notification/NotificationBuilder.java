/*
 * Posts and reposts one task's progress notification. The constructor gets the system
 * NotificationManager and registers the low-importance channel on Android O and later, where
 * posting needs it. It then prepares a builder with icon, title and text. Each show call edits
 * that builder and notifies under the same id, which replaces the earlier notification.
 */
package mathe.asdlibs.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belberen.videovaiokplayer.R;

public class NotificationBuilder extends NotificationInfo {
   private static final String CHANNEL = "downloads";
   private final NotificationManager manager;
   private final NotificationCompat.Builder builder;
   private final int id;

   public NotificationBuilder(Context context, int id, String title, String desc, int smallIcon) {
      this.id = id;
      manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         manager.createNotificationChannel(new NotificationChannel(CHANNEL,
               context.getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
      }
      builder = new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(smallIcon)
            .setContentTitle(title).setContentText(desc);
   }

   @Override
   public void show(int percent, String text) {
      if (text != null) {
         builder.setContentText(text);
      }
      // A negative percent, such as -1 at the end, gives max 0 and progress 0, which removes the
      // bar, and makes the notification no longer ongoing so it can be dismissed. A percent of 42
      // gives an ongoing bar at 42 of 100.
      builder.setProgress(percent < 0 ? 0 : 100, Math.max(percent, 0), false).setOngoing(percent >= 0);
      manager.notify(id, builder.build());
   }
}
