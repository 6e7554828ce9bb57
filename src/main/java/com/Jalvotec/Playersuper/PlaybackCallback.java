package com.Jalvotec.Playersuper;

import android.media.MediaPlayer;

/**
 * The player view's toggles (setDisplayCallback). The lock, mute and rotation-lock buttons each
 * report their new state. onFullscreenChanged also hands over the player and whether the
 * fullscreen button has been pressed.
 */
public interface PlaybackCallback {

    void onLockChanged(boolean locked);

    void onMutedChanged(boolean muted);

    void onRotationLockChanged(boolean locked);

    void onFullscreenChanged(boolean landscape , MediaPlayer player , boolean fullscreenRequested);

}
