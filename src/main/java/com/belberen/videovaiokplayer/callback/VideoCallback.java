/*
 * Single-method listener that reports a selected video together with the requested action type.
 */
package com.belberen.videovaiokplayer.callback;

import com.belberen.videovaiokplayer.model.VideoItem;

public interface VideoCallback {
    void onVideoSelected(VideoItem video, String actionType);
}
