package com.Jalvotec.Playersuper;

import android.media.MediaPlayer;
import android.view.ScaleGestureDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Playback events of VideoViewEx13 (setEventListener). Most carry the current video id and the
 * MediaPlayer, which is null until the first stream is prepared.
 */
public interface PlayerCallback {
    void onPreviewReady(CueIndex cues);

    void onItemsReady(List<String> titles);

    void onPlayStateChanged(String id, MediaPlayer player, boolean playing);

    void onControlsShown();

    void onControlsHidden();

    void onNext(String id, MediaPlayer player, int index);

    void onPrevious(String id, MediaPlayer player, int index);

    void onCompletion(String id, MediaPlayer player);

    void onBufferingStart(String id, MediaPlayer player);

    void onBufferingEnd(String id, MediaPlayer player);

    void onScale(float startSpan, ScaleGestureDetector detector);

    void onScaleBegin(ScaleGestureDetector detector);

    void onQualityChanged(String url, int height);

    void onPlaylistClicked(ArrayList<HashMap<String, String>> playlist);

    void onPrepared(String id, MediaPlayer player);

    /**
     * controller is the VideoViewEx13.PlaybackController that found the items.
     */
    void onResolutionsLoaded(List<MediaItem> items, Object controller);

    void onStarted(String id, MediaPlayer player);

    void onFileLoaded(File file);
}
