/*
 * Keeps one process-wide VideoCastManager in a static field, created the first time getCastManager
 * is called and returned unchanged to every later caller. onCreate stores the application context
 * and an app id in static fields.
 */
package com.Jalvotec.Playersuper;

import android.app.Application;
import android.content.Context;

import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.Locale;

public class CastApplication extends Application {
    private static VideoCastManager castManager;
    private static String appId;
    private static Context appContext;

    public static VideoCastManager getCastManager(Context context) {
        if (null == castManager) {
            // The configuration applies only on this first call, and later calls ignore their
            // context: auto-reconnect, captions, lock screen, a notification with rewind,
            // play/pause and disconnect actions, and a forward step of 10.
            castManager =  VideoCastManager.initialize(context, new CastConfiguration.Builder("YOUR_CAST_APP_ID").enableAutoReconnect().enableCaptionManagement()
                    .enableDebug().enableLockScreen().enableNotification().enableWifiReconnection().setCastControllerImmersive(true)
                    .setLaunchOptions(false, Locale.getDefault()).setNextPrevVisibilityPolicy(CastConfiguration.NEXT_PREV_VISIBILITY_POLICY_DISABLED)
                    .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_REWIND, false).addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_PLAY_PAUSE, true)
                    .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_DISCONNECT, true)
                    .setForwardStep(10).build());
        }

        return castManager;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        appId = "YOUR_CAST_APP_ID";
    }

    
}
