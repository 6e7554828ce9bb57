package com.belberen.videovaiokplayer.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utils {
    /**
     * True when the "legacypopup" setting is on: PlayerPopupLauncher then starts
     * PlayerPopupService_16 (popups on PopupPlayer2) instead of PlayerPopupService. Off by default.
     */
    public static boolean useLegacyPopupService(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("legacypopup", false);
    }
}
