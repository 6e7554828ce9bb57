/*
 * Hooks a service forwards to its controller: start commands, binding and shutdown.
 */
package mathe.asdlibs.service;

import android.content.Intent;
import android.os.IBinder;

public interface ServiceController {

   void handleStartCommand(Intent intent, int flags, int startId);
   IBinder bind(Intent intent);
   void shutdown();
}
