/*
 * Single-method listener that is told which action was chosen for a given video.
 */
package com.belberen.videovaiokplayer.callback;

import com.belberen.videovaiokplayer.model.VideoItem;

public interface VideoAction {
    void onVideoAction(VideoItem video, String actionType);
}
