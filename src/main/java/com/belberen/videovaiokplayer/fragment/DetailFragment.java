/*
 * A list fragment that supplies BaseRecyclerFragment with a DailymotionSearch searcher and a
 * ClassicAdapter tagged "D", on the shared recycler layout with its list, progress and error ids.
 * The adapter reports selections to onVideoSelected, which passes the video and action on to the
 * listener taken from the item's owner. newInstance is the way in: it runs bindParams and sets the
 * listener before the fragment is attached.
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
import com.belberen.videovaiokplayer.config.DailymotionSearch;
import com.belberen.videovaiokplayer.config.VimeoSearcher;

public class DetailFragment extends BaseRecyclerFragment implements VideoCallback {

    public DetailFragment() {
    }

    /**
     * The item is copied into fields by bindParams rather than into fragment arguments. bindParams
     * also marks the fragment so onActivityCreated skips restoring from bundles.
     */
    public static DetailFragment newInstance(ItemInfo item) {
        DetailFragment fragment = new DetailFragment();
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
        // This fragment is passed as the adapter's VideoCallback, so taps come back to
        // onVideoSelected.
        return new ClassicAdapter(getContext(), this, "D");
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

    DailymotionSearch newAnalyzer() {
        return new DailymotionSearch();
    }
}
