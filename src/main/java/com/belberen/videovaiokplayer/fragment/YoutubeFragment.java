/*
 * A list fragment that supplies BaseRecyclerFragment with a YouTubeSearch searcher and a
 * ClassicAdapter tagged "Y", on the shared recycler layout with its list, progress and error ids.
 * Selections come back through onVideoSelected and are passed, with their action, to the listener
 * taken from the item's owner. newInstance runs bindParams and sets the listener before the
 * fragment is attached.
 */
package com.belberen.videovaiokplayer.fragment;

import android.os.Bundle;
import android.view.View;

import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.model.ItemInfo;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.adapter.ClassicAdapter;
import com.belberen.videovaiokplayer.adapter.FeedAdapter;
import com.belberen.videovaiokplayer.callback.VideoCallback;
import com.belberen.videovaiokplayer.config.VimeoSearcher;
import com.belberen.videovaiokplayer.config.YouTubeSearch;

public class YoutubeFragment extends BaseRecyclerFragment implements VideoCallback {

    public YoutubeFragment() {
    }

    public static YoutubeFragment newInstance(ItemInfo item) {
        YoutubeFragment fragment = new YoutubeFragment();
        Bundle args = new Bundle();

        fragment.bindParams(item);
        fragment.setListener(item.owner);
        return fragment;
    }

    @Override
    View wrapView(View view) {
        return view;
    }

    ClassicAdapter createLoader() {
        // This fragment is passed as the adapter's VideoCallback, so selections come back to
        // onVideoSelected.
        return new ClassicAdapter(getContext(), this, "Y");
    }

    @Override
    public void onVideoSelected(VideoItem video, String action) {
        // Selections are dropped when no listener was set.
        if (getListener() != null)
            getListener().onVideoAction(video, action);
    }

    @Override
    VimeoSearcher createAnalyzer() {
        return newAnalyzer();
    }

    @Override
    int getLayoutId() {
        return R.layout.fragmetrecyclerview;
    }

    @Override
    int getListId() {
        return R.id.gridView;
    }

    @Override
    int getProgressId() {
        return R.id.progressbar;
    }

    @Override
    public int getErrorId() {
        return R.id.errortext;
    }

    @Override
    FeedAdapter createAdapter() {
        return createLoader();
    }

    /**
     * Returns a new YouTubeSearch; it is called through createAnalyzer on every setup.
     */
    YouTubeSearch newAnalyzer() {
        return new YouTubeSearch();
    }
}
