// Stand-in for the Cast Companion Library's CastConfiguration (not served here): the settings the
// app chooses for casting are not kept, as casting never starts here.
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.Locale;

public class CastConfiguration {
    public static final int NOTIFICATION_ACTION_PLAY_PAUSE = 1;
    public static final int NOTIFICATION_ACTION_DISCONNECT = 4;
    public static final int NOTIFICATION_ACTION_REWIND = 5;
    public static final int NEXT_PREV_VISIBILITY_POLICY_DISABLED = 2;

    public static class Builder {
        public Builder(String applicationId) {}

        public Builder enableAutoReconnect() { return this; }
        public Builder enableCaptionManagement() { return this; }
        public Builder enableDebug() { return this; }
        public Builder enableLockScreen() { return this; }
        public Builder enableNotification() { return this; }
        public Builder enableWifiReconnection() { return this; }
        public Builder setCastControllerImmersive(boolean immersive) { return this; }
        public Builder setNextPrevVisibilityPolicy(int policy) { return this; }
        public Builder setForwardStep(int seconds) { return this; }
        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) { return this; }
        public Builder addNotificationAction(int action, boolean showInCompactView) { return this; }

        public CastConfiguration build() {
            return new CastConfiguration();
        }
    }
}
