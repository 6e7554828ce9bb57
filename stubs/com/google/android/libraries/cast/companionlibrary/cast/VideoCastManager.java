// Stand-in for the Cast Companion Library's VideoCastManager (not served here). No cast device is
// ever found or connected here: isConnected() stays false, and each remote-media call throws
// NoConnectionException, as the library's does while nothing is connected.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;

public class VideoCastManager {
    /** The player state MediaStatus calls idle. */
    private static final int PLAYER_STATE_IDLE = 1;

    /**
     * A flag the app's CastButton sets before asking to connect; no member of the library's public
     * API matches it, so it is kept as the app names it.
     */
    public boolean a;

    /** CastApplication keeps the one it makes. */
    public static VideoCastManager initialize(Context context, CastConfiguration configuration) {
        return new VideoCastManager();
    }

    /**
     * The app's CastButton calls this to connect (named as the app names it; no member of the
     * library's public API matches it). With no cast device around, there is nothing to connect to.
     */
    public void a(Context context, boolean b) {}

    public boolean isConnected() {
        return false;
    }

    /** Nothing is connected, so there is nothing to end. */
    public void disconnect() {}

    public void incrementUiCounter() {}

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {}

    /** The button could only ever list cast devices, and none is ever found here. */
    public void addMediaRouterButton(MediaRouteButton button) {}

    public void loadMedia(MediaInfo media, boolean autoPlay, int position) {
        throw new NoConnectionException();
    }

    public void play() {
        throw new NoConnectionException();
    }

    public void pause() {
        throw new NoConnectionException();
    }

    public void seek(int position) {
        throw new NoConnectionException();
    }

    public void setVolume(double volume) {
        throw new NoConnectionException();
    }

    public boolean isRemoteMediaPlaying() {
        throw new NoConnectionException();
    }

    public long getMediaDuration() {
        throw new NoConnectionException();
    }

    public long getCurrentMediaPosition() {
        throw new NoConnectionException();
    }

    /** Idle, with no idle reason: no remote media has ever played. */
    public int getPlaybackStatus() {
        return PLAYER_STATE_IDLE;
    }

    public int getIdleReason() {
        return 0;
    }
}
