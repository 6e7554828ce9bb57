/*
 * Exercises MyActivity's toolbar search end to end. launch starts the StandIn server, builds the
 * activity and drains the main looper; searchView reopens the search action view; search submits a
 * query and drains the looper again. Results are read per tab through tab, rows and firstRow,
 * which poll with waitFor because the fragments fill asynchronously. Two shadows, enabled only for
 * the suggestions test, let SearchManager read the manifest's searchable XML and hand
 * content-provider cursors back as CursorWrapper instances. After every test, forgetSettings hands
 * over to AppJobsTest.reloadSettings.
 */
package com.belberen.videovaiokplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belberen.videovaiokplayer.fragment.BaseRecyclerFragment;
import com.belberen.videovaiokplayer.fragment.DetailFragment;
import com.belberen.videovaiokplayer.fragment.VideoListFragment;
import com.belberen.videovaiokplayer.fragment.YoutubeFragment;
import com.belberen.videovaiokplayer.model.StatusItem;
import com.belberen.videovaiokplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import standin.StandIn;

/**
 * The search jobs, driven from MyActivity's toolbar search against the stand-in web server.
 * "a night" matches more than ten catalog titles of each site, so each list has a second page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * These are the three tabs whose lists come from the web. The first test walks them in this
     * order and expects YoutubeFragment to gain one row on its second page and the others two.
     */
    static final Class<?>[] ONLINE_TABS = {YoutubeFragment.class, DetailFragment.class, VideoListFragment.class};

    /** The searchable XML named in the manifest, which Robolectric's SearchManager doesn't read. */
    @Implements(SearchManager.class)
    public static class ShadowSearchable {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // The activity's meta-data holds the searchable XML's resource id under the
            // android.app.searchable key; the GET_META_DATA flag is needed for metaData to be
            // filled at all.
            int xml = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable");
            // SearchableInfo.getActivityMetaData is hidden API, so it is reached by reflection,
            // and it parses the XML for this component as the platform would.
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app), ClassParameter.from(XmlPullParser.class, app.getResources().getXml(xml)),
                    ClassParameter.from(ComponentName.class, name));
        }
    }

    /** A provider's cursor comes back wrapped, as on a device (onSuggestionClick casts to CursorWrapper). */
    @Implements(ContentResolver.class)
    public static class ShadowWrappingResolver extends ShadowContentResolver {
        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only this five-argument query is intercepted, and a null result from the default
            // resolver stays null rather than being wrapped.
            Cursor cursor = super.query(uri, projection, selection, args, order);
            return cursor == null ? null : new CursorWrapper(cursor);
        }
    }

    static MyActivity launch() throws Exception {
        StandIn.start();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Draining the main looper runs the tasks posted during setup, so callers start from a
        // settled activity.
        idle();
        return activity;
    }

    static void idle() {
        // Robolectric's main looper runs queued tasks only when told to; idle runs every task that
        // is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toolbar's search field, opened. */
    static SearchView searchView(MyActivity activity) {
        MenuItem item = activity.toolbar.getMenu().findItem(R.id.menu_searc);
        // Collapsing first makes the expand a fresh one even when the field is already open, so
        // every call returns an opened field; the suggestions test relies on this to see
        // blank-field suggestions after a search.
        item.collapseActionView();
        item.expandActionView();
        SearchView view = (SearchView) item.getActionView();
        // Robolectric's window stays hidden (GONE), and the suggestions are asked for a shown one only.
        ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        return view;
    }

    static void search(MyActivity activity, String query) {
        // The second argument submits the query, as pressing search on the keyboard would, and the
        // idle then runs what the submit posted.
        searchView(activity).setQuery(query, true);
        idle();
    }

    static void navigate(MyActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static BaseRecyclerFragment tab(MyActivity activity, Class<?> type) {
        // Returns the first attached fragment of the given type. The cast means the type must be a
        // BaseRecyclerFragment, and a missing tab fails the test with an AssertionError that names
        // the class.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (BaseRecyclerFragment) f;
        throw new AssertionError(type.getName());
    }

    /** The tab's video rows, without its ad and footer rows. */
    static List<VideoItem> rows(BaseRecyclerFragment tab) {
        List<VideoItem> rows = new ArrayList<>();
        // A row counts as a video only when its title is set, so a page of ten videos with ads in
        // between still yields ten.
        for (int i = 0; i < tab.adapter.size(); i++)
            if (tab.adapter.getItem(i).title != null) rows.add(tab.adapter.getItem(i));
        return rows;
    }

    /** The first video row's view, once the tab has results. */
    static View firstRow(MyActivity activity, Class<?> type) throws Exception {
        BaseRecyclerFragment tab = tab(activity, type);
        // Results arrive asynchronously, so this polls until the tab holds at least one video row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(tab).isEmpty();
            }
        });
        RecyclerView list = tab.getView().findViewById(R.id.gridView);
        // Idling lets the RecyclerView lay out the new items, so the view holder looked up below
        // exists.
        idle();
        // The adapter position comes from items.indexOf because ad rows can precede the first
        // video; with an ad at position 0, for example, the first video is at position 1.
        return list.findViewHolderForAdapterPosition(tab.adapter.items.indexOf(rows(tab).get(0))).itemView;
    }

    private static List<String> suggestions(SearchView view) {
        List<String> texts = new ArrayList<>();
        Cursor cursor = view.getSuggestionsAdapter().getCursor();
        // The loop stops when moveToPosition runs past the last row, and a null cursor, before any
        // suggestions exist, gives an empty list.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++)
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        return texts;
    }

    /**
     * For each online tab, the first page must hold ten rows that show a view count and a channel
     * line, and scrolling far past the end must load a second page.
     */
    @Test
    public void eachOnlineTabFillsForTheQueryAndLoadsTheNextPageAtTheEnd() throws Exception {
        MyActivity activity = launch();
        search(activity, "a night");
        for (Class<?> type : ONLINE_TABS) {
            View row = firstRow(activity, type);
            assertTrue(((TextView) row.findViewById(R.id.liketext)).getText().toString().matches("[0-9,]+ views"));
            assertTrue(((TextView) row.findViewById(R.id.TextView02)).getText().toString().matches(" {4}[A-Z].+")); // the channel
            BaseRecyclerFragment tab = tab(activity, type);
            assertEquals(10, rows(tab).size());
            ((RecyclerView) tab.getView().findViewById(R.id.gridView)).scrollBy(0, 100000);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows(tab).size() > 10;
                }
            });
            // The second page adds one row on YouTube and two on the others, so 10 becomes 11 or
            // 12.
            assertEquals(type == YoutubeFragment.class ? 11 : 12, rows(tab).size());
        }
        // Past the last page (YouTube's has no nextPageToken; Dailymotion's counter, standing on the page shown,
        // asks for the empty page 3) an empty page ends paging, not a repeat; a new query starts again at page 1.
        for (Class<?> type : new Class<?>[] {YoutubeFragment.class, DetailFragment.class}) {
            BaseRecyclerFragment tab = tab(activity, type);
            ((RecyclerView) tab.getView().findViewById(R.id.gridView)).scrollBy(0, 100000);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Paging counts as settled once the list no longer ends in a StatusItem; the
                    // row count is then checked to be unchanged.
                    return !(tab.adapter.getItem(tab.adapter.size() - 1) instanceof StatusItem);
                }
            });
            assertEquals(type == YoutubeFragment.class ? 11 : 12, rows(tab).size());
        }
        // A new query must restart at page 1, so the Dailymotion tab drops to the single tennis
        // match.
        search(activity, "tennis");
        BaseRecyclerFragment dailymotion = tab(activity, DetailFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(dailymotion).size() == 1;
            }
        });
        assertEquals("Tennis final highlights", rows(dailymotion).get(0).title);
        // A null list, which replaceItems allows, adds nothing.
        dailymotion.adapter.replaceItems(null);
        assertEquals(1, rows(dailymotion).size());
    }

    /**
     * Runs after every test, including the one that changes youtube_api_keys, and hands over to
     * AppJobsTest.reloadSettings.
     */
    @After
    public void forgetSettings() {
        AppJobsTest.reloadSettings();
    }

    /** "glass" holds the listed fragment "ass"; YouTube refuses the detail request once the search went out with a key. */
    @Test
    public void aWordHoldingAListedFragmentSearchesVimeoAndARefusedDetailRequestShowsTheErrorText() throws Exception {
        MyActivity activity = launch();
        searchView(activity).setQuery("slow motion glass", true);
        // The key setting changes only after the search was submitted with the configured key, so
        // it is the later detail request that meets the blank key.
        AppJobsTest.setting("youtube_api_keys", " ");
        // Waiting on the Vimeo tab's first row also gives the YouTube requests time to run.
        firstRow(activity, VideoListFragment.class);
        assertEquals("Slow motion raindrops", rows(tab(activity, VideoListFragment.class)).get(0).title);
        View youtube = tab(activity, YoutubeFragment.class).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return youtube.findViewById(R.id.errortext).getVisibility() == View.VISIBLE;
            }
        });
        // Once the error text shows, the progress bar must be INVISIBLE rather than left showing.
        assertEquals(View.INVISIBLE, youtube.findViewById(R.id.progressbar).getVisibility());
    }

    /**
     * Both shadows are needed: SearchManager finds the suggestion provider only through the
     * searchable shadow, and the suggestion click casts its cursor, which the wrapping resolver
     * makes possible.
     */
    @Test
    @Config(shadows = {ShadowSearchable.class, ShadowWrappingResolver.class})
    public void suggestionsComeWhileTypingRecentQueriesForABlankFieldAndTheDrawerClearsThem() throws Exception {
        MyActivity activity = launch();
        SearchView view = searchView(activity);
        // Passing false only types the text without submitting it, and typing is what triggers the
        // suggestion queries.
        view.setQuery("cat", false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions(view).contains("cat plays piano at midnight");
            }
        });
        // The suggestion is clicked by its cursor position: the autocomplete field's item click
        // listener is called directly, with that position as both position and id.
        int picked = suggestions(view).indexOf("cat plays piano at midnight");
        ((SearchView.SearchAutoComplete) view.findViewById(R.id.search_src_text)).getOnItemClickListener()
                .onItemClick(null, null, picked, picked);
        BaseRecyclerFragment youtube = tab(activity, YoutubeFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(youtube).isEmpty();
            }
        });
        assertEquals("Cat plays piano at midnight", rows(youtube).get(0).title);

        // Reopening leaves the field blank, and a blank field lists recent queries, here only the
        // suggestion just picked.
        SearchView blank = searchView(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions(blank).equals(Arrays.asList("cat plays piano at midnight"));
            }
        });
        // The nav_gallery drawer entry must clear the recent queries, so the field reopened after
        // it lists none.
        navigate(activity, R.id.nav_gallery);
        SearchView cleared = searchView(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions(cleared).isEmpty();
            }
        });
    }
}
