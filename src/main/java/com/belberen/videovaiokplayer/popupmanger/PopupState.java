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
    public static Uri castUri;
    public static int popupTitleRes = 263336;
    public static int popupIconRes = 17040552;
}
