package com.Jalvotec.Playersuper;

import android.media.MediaPlayer;

/**
 * Playback events each carry a flag. onPrepared2 also hands over the prepared player and whether
 * it is fullscreen.
 */
public interface PlaybackCallback {

    void onStarted(boolean p);

    void onStopped(boolean p);

    void onCompleted(boolean p);

    void onPrepared2(boolean p , MediaPlayer player , boolean fullscreen);

}
