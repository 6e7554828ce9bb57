/*
 * A list fragment that supplies BaseRecyclerFragment with a plain VimeoSearcher and a
 * ClassicAdapter tagged "V", on the shared recycler layout with its list, progress and error ids.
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

public class VideoListFragment extends BaseRecyclerFragment implements VideoCallback {

    public VideoListFragment() {
        super();
    }

    public static VideoListFragment newInstance(ItemInfo item) {
        VideoListFragment fragment = new VideoListFragment();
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
        return new ClassicAdapter(getContext(), this, "V");
    }

    @Override
    public void onVideoSelected(VideoItem video, String action) {
        // Selections are dropped when no listener was set.
        if (getListener() != null)
            getListener().onVideoAction(video, action);
    }

    @Override
    VimeoSearcher createAnalyzer() {
        // A new searcher each time setup runs; setup then gives it this fragment as callback, the
        // context and the current page.
        return new VimeoSearcher();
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
}
