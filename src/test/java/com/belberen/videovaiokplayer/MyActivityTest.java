/*
 * Builds MyActivity under Robolectric and checks its toolbar, tab strip, pager and navigation
 * drawer. The tabs helper pairs each strip title with the fragment class that the pager adapter
 * yields at the same index, so one list comparison covers both the labels and their order. One
 * test changes the state_blocked setting through AppJobsTest before building the activity.
 * forgetSettings hands over to AppJobsTest.reloadSettings after every test.
 */
package com.belberen.videovaiokplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @After
    public void forgetSettings() {
        AppJobsTest.reloadSettings();
    }

    /** Each tab as the strip titles it and the pager fills it: "title fragment". */
    private static List<String> tabs(MyActivity activity) {
        // The strip's tab views sit one level down, in the first child of the viewpagertab layout,
        // and the loop reads as many pages as the strip has tabs.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewpagertab)).getChildAt(0);
        ViewPager pager = activity.findViewById(R.id.pager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // instantiateItem returns the fragment that the adapter has for position i, which
            // supplies the simple class name; for example, position 0 gives "Media LocalFragment".
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            tabs.add(((TextView) strip.getChildAt(i)).getText() + " " + page.getClass().getSimpleName());
        }
        return tabs;
    }

    @Test
    public void startsWithToolbarFiveTabsAndDrawer() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_searc));
        assertEquals(Arrays.asList("Media LocalFragment", "Youtube YoutubeFragment", "Dailymotion DetailFragment",
                "Vimeo VideoListFragment", "Downloads ItemFragment"), tabs(activity));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(5, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        // Passing false opens the drawer without animation, so it is already open when the back
        // press that follows arrives.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed(); // closes the drawer, not the app
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stateNotBlockedGivesFourTabsWithoutDownloads() {
        // This is set before the activity is built, so the tabs are chosen with state_blocked
        // false: the Downloads tab is gone and Dailymotion comes before Youtube.
        AppJobsTest.setting("state_blocked", "false");

        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

        assertEquals(Arrays.asList("Media LocalFragment", "Dailymotion DetailFragment", "Youtube YoutubeFragment",
                "Vimeo VideoListFragment"), tabs(activity));
    }
}
