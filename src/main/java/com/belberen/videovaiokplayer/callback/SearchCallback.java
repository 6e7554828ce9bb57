/*
 * Receives the outcomes of a paged video search: lists of items, errors, a completion message and
 * the token for the next page.
 */
package com.belberen.videovaiokplayer.callback;

import com.belberen.videovaiokplayer.model.VideoItem;

import java.util.List;

public interface SearchCallback {
    void onVideosLoaded(List<VideoItem> videos);

    void onError(Exception e);

    void onComplete(String message);

    void onNextPage(String nextPageToken);
}
