package com.Jalvotec.Playersuper;

import android.content.Context;

/**
 * The video widget CompatVideoView uses up to API 14: the same player as ModernVideoPlayer.
 */
public class VideoPlayerView extends ModernVideoPlayer {
    public VideoPlayerView(Context context) {
        super(context);
    }
}
