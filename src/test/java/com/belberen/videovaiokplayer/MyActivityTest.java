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

import com.belberen.videovaiokplayer.config.AppConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /** The next getInstance loads the settings file again, whatever a test set. */
    @After
    public void forgetSettings() throws Exception {
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Each tab as the strip titles it and the pager fills it: "title fragment". */
    private static List<String> tabs(MyActivity activity) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewpagertab)).getChildAt(0);
        ViewPager pager = activity.findViewById(R.id.pager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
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
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed(); // closes the drawer, not the app
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stateNotBlockedGivesFourTabsWithoutDownloads() throws Exception {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        Field values = AppConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Properties) values.get(config)).setProperty("state_blocked", "false");

        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

        assertEquals(Arrays.asList("Media LocalFragment", "Dailymotion DetailFragment", "Youtube YoutubeFragment",
                "Vimeo VideoListFragment"), tabs(activity));
    }
}
