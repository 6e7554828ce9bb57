// Stand-in for the Cast Companion Library's CastConfiguration (not served here): keeps the
// settings the app chooses for casting, which never starts here.
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CastConfiguration {
    public static final int NOTIFICATION_ACTION_PLAY_PAUSE = 1;
    public static final int NOTIFICATION_ACTION_DISCONNECT = 4;
    public static final int NOTIFICATION_ACTION_REWIND = 5;
    public static final int NEXT_PREV_VISIBILITY_POLICY_DISABLED = 2;

    private final String applicationId;
    private boolean autoReconnect, captionManagement, debug, lockScreen, notification, wifiReconnection;
    private boolean castControllerImmersive, relaunchApp;
    private Locale locale;
    private int nextPrevVisibilityPolicy;
    private final List<Integer> notificationActions = new ArrayList<Integer>();
    private final List<Integer> compactNotificationActions = new ArrayList<Integer>();
    private int forwardStep;

    CastConfiguration(String applicationId) {
        this.applicationId = applicationId;
    }

    public static class Builder {
        private final CastConfiguration c;

        public Builder(String applicationId) {
            c = new CastConfiguration(applicationId);
        }

        public Builder enableAutoReconnect() { c.autoReconnect = true; return this; }
        public Builder enableCaptionManagement() { c.captionManagement = true; return this; }
        public Builder enableDebug() { c.debug = true; return this; }
        public Builder enableLockScreen() { c.lockScreen = true; return this; }
        public Builder enableNotification() { c.notification = true; return this; }
        public Builder enableWifiReconnection() { c.wifiReconnection = true; return this; }
        public Builder setCastControllerImmersive(boolean immersive) { c.castControllerImmersive = immersive; return this; }
        public Builder setNextPrevVisibilityPolicy(int policy) { c.nextPrevVisibilityPolicy = policy; return this; }
        public Builder setForwardStep(int seconds) { c.forwardStep = seconds; return this; }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            c.relaunchApp = relaunchIfRunning;
            c.locale = locale;
            return this;
        }

        /** An action shown in the compact notification too when showInCompactView is true. */
        public Builder addNotificationAction(int action, boolean showInCompactView) {
            if (!c.notificationActions.contains(action)) {
                c.notificationActions.add(action);
                if (showInCompactView) {
                    c.compactNotificationActions.add(action);
                }
            }
            return this;
        }

        public CastConfiguration build() {
            return c;
        }
    }
}
