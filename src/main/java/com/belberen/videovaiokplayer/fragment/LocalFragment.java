/*
 * A list fragment that supplies BaseRecyclerFragment with a LocalVideoLoader searcher and a
 * ListAdapter2 tagged "Lo", on the shared recycler layout with its list, progress and error ids.
 * The adapter reports selections to onVideoSelected, which passes the video and action on to the
 * listener taken from the item's owner. newInstance runs bindParams and sets the listener, so this
 * fragment does not restore its params from bundles.
 */
package com.belberen.videovaiokplayer.fragment;

import android.os.Bundle;
import android.view.View;

import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.model.ItemInfo;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.adapter.FeedAdapter;
import com.belberen.videovaiokplayer.adapter.ListAdapter2;
import com.belberen.videovaiokplayer.callback.VideoCallback;
import com.belberen.videovaiokplayer.config.LocalVideoLoader;
import com.belberen.videovaiokplayer.config.VimeoSearcher;

public class LocalFragment extends BaseRecyclerFragment implements VideoCallback {

    public LocalFragment() {
    }

    public static LocalFragment newInstance(ItemInfo item) {
        LocalFragment fragment = new LocalFragment();
        Bundle args = new Bundle();

        fragment.bindParams(item);
        fragment.setListener(item.owner);
        return fragment;
    }

    @Override
    View wrapView(View view) {
        return view;
    }

    ListAdapter2 createLoader() {
        // This fragment is passed as the adapter's VideoCallback, so selections come back to
        // onVideoSelected.
        return new ListAdapter2(getContext(), this, "Lo");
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

    LocalVideoLoader newAnalyzer() {
        // Needs an attached activity; setup calls it from onActivityCreated, where getActivity
        // returns the host.
        return new LocalVideoLoader(getActivity());
    }
}
