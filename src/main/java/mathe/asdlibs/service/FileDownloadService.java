/*
 * Android service that hands binding, start commands and teardown to a ServiceController created
 * in onCreate; returning START_STICKY asks the system to recreate it after it is killed.
 */
package mathe.asdlibs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FileDownloadService  extends Service {
   private ServiceController controller;
   @Override
   public IBinder onBind(Intent intent) {
      // Non-null here because the system calls onCreate before onBind.
      return controller.bind(intent);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      controller = new DownloadServiceBinder(getApplicationContext());
   }

   @Override
   public void onDestroy() {
      // The controller shuts down before the base service's own teardown.
      controller.shutdown();
      super.onDestroy();

   }

   @Override
   public void onRebind(Intent intent) {
      super.onRebind(intent);

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      controller.handleStartCommand(intent, flags, startId);
      return Service.START_STICKY;
   }

   @Override
   public boolean onUnbind(Intent intent) {
      return super.onUnbind(intent);
   }
}
