package com.belberen.videovaiokplayer.popupmanger;

import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

/**
 * Static, process-wide and unsynchronized, so every popup component reads and writes the same
 * values.
 */
public class PopupState {
    public static MediaPlayer mediaPlayer;
    public static VideoCastManager castSession;
    public static Uri playerUri;
    /**
     * The popup windows' LayoutParams flags; PlayerSettings.getCleanFlags picks one of the two.
     */
    public static int secondaryCleanFlags = 263336;
    public static int cleanFlags = 17040552;
}
