/*
 * An abstract fragment that shows a paged list of videos in a RecyclerView, fed by a searcher
 * object and an adapter that subclasses supply. onCreateView finds the list, progress indicator
 * and empty text; onActivityCreated then calls setup, which builds the adapter and searcher,
 * registers this fragment as the searcher's callback and asks for the first page. Results come
 * back through onVideosLoaded, which hands them to the adapter and switches between list, progress
 * and empty text. Scrolling to the end asks for the next page, gated by canLoadMore. onDestroyView
 * keeps that flag, the page and the params in a bundle, so a recreated view reuses the kept
 * adapter instead of reloading.
 */
package com.belberen.videovaiokplayer.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.model.ItemInfo;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.adapter.FeedAdapter;
import com.belberen.videovaiokplayer.callback.SearchCallback;
import com.belberen.videovaiokplayer.callback.VideoAction;
import com.belberen.videovaiokplayer.config.VimeoSearcher;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the adapter, Data the element type of items, Listener the receiver of video actions, and
 * Analyzer the searcher that loads pages and calls back into this fragment through SearchCallback.
 */
abstract public class BaseRecyclerFragment<T extends FeedAdapter, Data extends VideoItem, Listener extends VideoAction, Analyzer extends VimeoSearcher> extends Fragment implements DialogInterface.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SearchCallback {
    /**
     * Built by setup only while null, so an adapter kept from an earlier view, or one assigned
     * before setup, is reused together with its items.
     */
    public T adapter;

    ArrayList<Data> items = new ArrayList<>();
    /**
     * Starts at 1 and is reset to 1 by search. onVideosLoaded copies it from the searcher, setup
     * hands it back to a new searcher, and onDestroyView saves it under "st".
     */
    int page = 1;
    String keyword = "";
    Handler handler = new Handler();
    private Analyzer analyzer;
    private boolean restored;
    private int firstVisible;
    /**
     * Holds the first visible item position from the previous scroll event, not a pixel offset. It
     * is compared with the new position to tell the scroll direction.
     */
    private int lastScrollY;
    private int childCount;
    private int itemCount;
    /**
     * Gates next-page requests: set true after a non-empty batch, false after an empty batch, a
     * failure, a search or a request, so one request is in flight at a time.
     */
    private boolean canLoadMore;
    private TranslateAnimation toolbarAnimation;
    private RecyclerView recyclerView;
    private String url;
    private String type;
    private String title;
    private TextView emptyText;
    private AVLoadingIndicatorView progressBar;
    private Listener listener;
    /**
     * Defaults to 0; bindParams sets it to -1, and -1 makes onActivityCreated skip restoring type,
     * url and title from either bundle.
     */
    private int savedPosition;

    LinearLayoutManager layoutManager;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(Exception e) {
        showError();
    }

    @Override
    public void onComplete(String result) {

    }

    private void bindAdapter(T adapter) {
         this.recyclerView.setAdapter(adapter);
    }


    /**
     * Sets the adapter's error flag only around one notifyDataSetChanged call, and does nothing
     * when the adapter reports no more pages.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (adapter.hasMore) {
                adapter.hasError = true;
                adapter.notifyDataSetChanged();
                adapter.hasError = false;
            }
        }
    };

    /**
     * When set, sees each loaded batch before the batch goes to the adapter.
     */
    private ResultListener resultListener = null;

    /**
     * An empty batch stops paging; if the adapter is also empty, the list is hidden and the empty
     * text shown. Any exception here, including from the listener or the adapter, is logged and
     * also stops paging.
     */
    @Override
    public void onVideosLoaded(List<VideoItem> videos) {
        try {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.showLoading(false);
            if (resultListener != null) {
                resultListener.onLoaded(videos);
            }
            adapter.replaceItems(videos);
            setProgressHidden(true);
            this.canLoadMore = true;

            if (videos.size() == 0) {
                this.canLoadMore = false;

                if (adapter.size() < 1) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else if (adapter.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.INVISIBLE);
            }
            // Keeps this fragment's page in step with the searcher, so the page saved in
            // onDestroyView and passed to the next searcher is the one actually loaded.
            page = analyzer.page;
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
            this.canLoadMore = false;
        }
    }

    /**
     * true makes the bar INVISIBLE, false makes it VISIBLE.
     */
    void setProgressHidden(boolean hidden) {
        this.progressBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Called on every setup, so each created activity gets a new searcher.
     */
    abstract Analyzer createAnalyzer();

    /**
     * The item's title becomes the url given to the searcher, its subtitle the type and its
     * thumbnailUrl the title. All three are later written by onSaveInstanceState.
     */
    public void bindParams(ItemInfo item) {
        this.url = item.title;
        type = item.subtitle;
        this.title = item.thumbnailUrl;
        savedPosition = -1;

    }

    /**
     * Receives the inflated root view; whatever it returns becomes the fragment's view.
     */
    abstract View wrapView(View v);

    @Override
    public void onNextPage(String result) {
        // Only resets state through search; no request to the searcher is made here.
        search(result);
    }

    abstract int getLayoutId();

    /**
     * Resets to page 1, clears both item lists, stores the query and shows the progress indicator.
     * Paging stays off until a later onVideosLoaded turns it on again.
     */
    void search(String query) {
        page = 1;
        Log.d("Name", query + " " + type);
        this.canLoadMore = false;

        items.clear();
        adapter.clearItems();

        this.query = query;
        setProgressHidden(false);

    }


    abstract int getListId();

    abstract int getProgressId();

    public abstract int getErrorId();

    abstract T createAdapter();


    /**
     * Needs the views from onCreateView and a context, so it runs from onActivityCreated. The new
     * searcher takes the current page, so a restored page carries on from there.
     */
    void setup() {
        if (adapter == null) {
            adapter = createAdapter();
        }

        analyzer = createAnalyzer();
        analyzer.setCallback(this);
        analyzer.setContext(getContext());
        analyzer.page = page;
        bindAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // restored is only read here. A savedState bundle exists only after onDestroyView, and in
        // that case the first page is not fetched again because the kept adapter still holds the
        // items.
        if (!restored) {
            if (savedState == null)
                loadFirstPage();
        }
    }

    void loadFirstPage() {
        analyzer.startSearch(url);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Both the toolbar animation and the end-of-list check run only for downward scrolls.
            if (dy > 0) { //check for scroll down
                childCount = layoutManager.getChildCount();
                itemCount = layoutManager.getItemCount();
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                // Slide the action bar out when moving down the list, back in when moving up
                if (firstVisible > lastScrollY) {
                    // Slides up by the action bar height over 250 ms and hides the support action
                    // bar when it ends, which needs the host to be an AppCompatActivity.
                    toolbarAnimation = new TranslateAnimation(0, 0, 0, -getActivity().getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
                    toolbarAnimation.setFillAfter(true);
                    toolbarAnimation.cancel();
                    toolbarAnimation.setDuration(250);
                    toolbarAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else if (firstVisible < lastScrollY) {
                    // Reverse slide from above back to place, with no end listener, so the bar is
                    // not hidden.
                    toolbarAnimation = new TranslateAnimation(0, 0, -getActivity().getResources().getDimension(R.dimen.abc_action_bar_default_height_material), 0);
                    toolbarAnimation.setFillAfter(true);
                    toolbarAnimation.setDuration(250);
                    toolbarAnimation.setAnimationListener(null);
                }
                lastScrollY = firstVisible;

                // Reached the end of the list: request the next page
                if (firstVisible + childCount >= itemCount) {
                    // Example: firstVisible 12, childCount 8 and itemCount 20 gives 20 >= 20, so
                    // the next page is requested once; later events do nothing until
                    // onVideosLoaded sets canLoadMore again.
                    if (canLoadMore == true) {
                        adapter.showLoading(true);
                        loadMore();
                        canLoadMore = false;
                    }
                    Log.v("...", "Last Item Wow !");
                }
            }
        }
    };

    /**
     * The flag is cleared before the request as well, so a callback that arrives during the call
     * cannot be undone by the caller clearing it afterwards.
     */
    void loadMore() {
        canLoadMore = false;
        analyzer.loadNextPage(url);
    }

    public Listener getListener() {
        return listener;
    }


    /**
     * Called from onError; the list's visibility and the adapter's contents are left unchanged.
     */
    public void showError() {
        this.progressBar.setVisibility(View.INVISIBLE);
        this.emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // savedState is applied after savedInstanceState, so its values win. Only savedState also
        // restores canLoadMore and page.
        if (savedInstanceState != null && savedPosition != -1) {
            type = savedInstanceState.getString("type");
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }

        if (savedState != null && savedPosition != -1) {
            type = savedState.getString("type");
            url = savedState.getString("url");
            title = savedState.getString("title");
            canLoadMore = savedState.getBoolean("loading");
            page = savedState.getInt("st");
        }

        // Runs after any restore, so the restored page reaches the new searcher.
        setup();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Filled by onDestroyView and kept for as long as this fragment instance lives; while it is
     * non-null, setup does not fetch the first page.
     */
    private Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params from the XML are not applied.
        View rootView = inflater.inflate(getLayoutId(), null);


        this.recyclerView = (RecyclerView) rootView.findViewById(getListId());


        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        this.progressBar = (AVLoadingIndicatorView) rootView.findViewById(getProgressId());
        this.emptyText = (TextView) rootView.findViewById(getErrorId());
        // Until the first result arrives, only the progress indicator is shown and the empty text
        // takes no space.
        this.emptyText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);

        return wrapView(rootView);
    }

    public interface ResultListener {
        public void onLoaded(List<VideoItem> videos);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Keep the list state for when the view is created again
        savedState = new Bundle();
        savedState.putBoolean("loading", canLoadMore);
        savedState.putInt("st", page);
        // Adds type, url and title under the same keys, so savedState carries all five values that
        // onActivityCreated reads.
        onSaveInstanceState(savedState);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.listener != null) {

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The adapter is notified first, then the JVM is asked, not forced, to collect garbage.
        adapter.onDataChanged();
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are read back in onActivityCreated, from the system's bundle and from
        // savedState.
        outState.putString("type", type);
        outState.putString("url", url);
        outState.putString("title", title);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > lastScrollY) {
            toolbarAnimation = new TranslateAnimation(0, 0, 0, -getActivity().getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
            toolbarAnimation.setFillAfter(true);
            toolbarAnimation.cancel();
            toolbarAnimation.setDuration(250);
            toolbarAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else if (firstVisibleItem < lastScrollY) {
            toolbarAnimation = new TranslateAnimation(0, 0, -getActivity().getResources().getDimension(R.dimen.abc_action_bar_default_height_material), 0);
            toolbarAnimation.setFillAfter(true);
            toolbarAnimation.setDuration(250);
            toolbarAnimation.setAnimationListener(null);
        }
        lastScrollY = firstVisibleItem;
        childCount = visibleItemCount;
        if (firstVisibleItem + 1 + visibleItemCount > totalItemCount && canLoadMore) {
            adapter.showLoading(true);
            loadMore();
            canLoadMore = false;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private String query;

}
