/*
 * Drives MyActivity through the launch, search and drawer helpers of SearchJobsTest and checks
 * what its non-search jobs start. A tapped row starts the popup player or the overlay settings
 * screen, and sharing sends each site's link or a local file's title. The drawer items start their
 * links, and the rate prompt follows its launch-and-day rule through its three buttons. The region
 * flag comes from the settings or from the country lookup. Settings are patched on the loaded
 * AppConfig instance and reloaded after every test. Rate and region values are read back from the
 * rate_app preferences.
 */
package com.belberen.videovaiokplayer;

import static com.belberen.videovaiokplayer.SearchJobsTest.ONLINE_TABS;
import static com.belberen.videovaiokplayer.SearchJobsTest.firstRow;
import static com.belberen.videovaiokplayer.SearchJobsTest.idle;
import static com.belberen.videovaiokplayer.SearchJobsTest.launch;
import static com.belberen.videovaiokplayer.SearchJobsTest.navigate;
import static com.belberen.videovaiokplayer.SearchJobsTest.rows;
import static com.belberen.videovaiokplayer.SearchJobsTest.search;
import static com.belberen.videovaiokplayer.SearchJobsTest.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belberen.videovaiokplayer.callback.VideoAction;
import com.belberen.videovaiokplayer.config.AppConfig;
import com.belberen.videovaiokplayer.fragment.VideoListFragment;
import com.belberen.videovaiokplayer.fragment.YoutubeFragment;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.popupmanger.PlayerPopupService;

import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/**
 * The app's other jobs from MyActivity: playing and sharing search results, the drawer, the rate
 * prompt and the region check, against the stand-in web server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rate prompt's counters and flag live in this file, and the region check also writes its
     * usenewe and con values here.
     */
    private final SharedPreferences rating = app.getSharedPreferences("rate_app", 0);

    /** Changes one value of the settings file, as loaded; after the test the file is loaded again. */
    static void setting(String key, String value) {
        ((Properties) ReflectionHelpers.getField(AppConfig.getInstance(RuntimeEnvironment.getApplication()), "values"))
                .setProperty(key, value);
    }

    /** The next getInstance loads the settings file again, whatever a test set. */
    static void reloadSettings() {
        // Clearing the private static instance makes getInstance build a new one from the settings
        // file, dropping any value that setting put into the old one's Properties.
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void forgetSettings() {
        reloadSettings();
    }

    private Intent startedActivity(MyActivity activity) {
        // Robolectric hands back and removes the most recently started intent, so each call right
        // after a single click sees that click's intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappingAnOnlineRowPlaysItInThePopupOrHandsYoutubeToTheOfficialPlayer() throws Exception {
        MyActivity activity = launch();
        search(activity, "a night");
        // Without the overlay grant the settings screen opens, and nothing plays.
        firstRow(activity, YoutubeFragment.class).performClick();
        // Without the grant, the click starts the overlay-permission screen and asks for no
        // service.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, startedActivity(activity).getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // The overlay grant holds for the rest of the test, so each online tab's click now reaches
        // the popup service.
        ShadowSettings.setCanDrawOverlays(true);
        for (Class<?> type : ONLINE_TABS) {
            firstRow(activity, type).performClick();
            Intent popup = shadowOf(app).getNextStartedService();
            assertEquals(PlayerPopupService.class.getName(), popup.getComponent().getClassName());
            assertEquals("live", popup.getStringExtra("EXTRA_BB"));
            assertEquals(360, popup.getIntExtra("EXTRA_higt", 0));
            String id = rows(tab(activity, type)).get(0).videoId;
            // VideoListFragment rows are sent with a V: prefix; the other online tabs send the
            // bare id, so an id 123 becomes V:123 only for that tab.
            assertEquals(type == VideoListFragment.class ? "V:" + id : id, popup.getStringExtra("EXTRA_PLAYLIST"));
        }
        // A Vimeo row's download asks for that video's qualities.
        firstRow(activity, VideoListFragment.class).findViewById(R.id.Img_clic2).performClick();
        // The quality dialog is polled for rather than checked at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog;
            }
        });

        // With state_blocked set to false, a YouTube row on a new launch starts no service, even
        // with the overlay grant above, and instead shows a dialog that names the YouTube app.
        setting("state_blocked", "false");
        activity = launch();
        search(activity, "cat");
        firstRow(activity, YoutubeFragment.class).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("YouTube app"));
    }

    @Test
    public void shareSendsEachSitesLink() throws Exception {
        MyActivity activity = launch();
        search(activity, "a night");
        // Link prefixes in ONLINE_TABS order; each is joined to its row's id.
        String[] links = {"https://www.youtube.com/watch?v=", "https://www.dailymotion.com/video/", "https://vimeo.com/"};
        for (int i = 0; i < links.length; i++) {
            firstRow(activity, ONLINE_TABS[i]).findViewById(R.id.share).performClick();
            // The share click starts a chooser, and the send intent itself rides in the chooser's
            // EXTRA_INTENT.
            Intent send = startedActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
            VideoItem row = rows(tab(activity, ONLINE_TABS[i])).get(0);
            // The greedy pattern strips everything up to the last colon or slash, so an id such as
            // V:123 or a/b/123 becomes 123 before being joined to its prefix.
            assertEquals(links[i] + row.videoId.replaceAll(".*[:/]", ""), send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(row.title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        // A local video has no link: its share sends its title alone.
        VideoItem local = new VideoItem();
        local.videoId = local.sourceId = "LO:/sdcard/clip.mp4";
        local.title = "clip.mp4";
        ((VideoAction) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).onVideoAction(local, "Lo:share");
        Intent send = startedActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("clip.mp4", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theDrawersItemsStartTheirIntents() throws Exception {
        MyActivity activity = launch();
        navigate(activity, R.id.nav_camara);
        assertEquals("market://details?id=com.belberen.videovaiokplayer", startedActivity(activity).getDataString());
        navigate(activity, R.id.nav_face);
        assertEquals("https://www.facebook.com/", startedActivity(activity).getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        // Once that package is installed at this version code, the same drawer item switches from
        // the web address to the app's fb scheme.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        navigate(activity, R.id.nav_face);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/", startedActivity(activity).getDataString());
        navigate(activity, R.id.nav_share);
        Intent share = startedActivity(activity);
        assertEquals("text/plain", share.getType());
        // Only the end of the text is pinned down; whatever precedes the store link is not
        // checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.belberen.videovaiokplayer"));
        navigate(activity, R.id.nav_send);
        // As with row sharing, the mail intent is wrapped in a chooser and read from EXTRA_INTENT.
        Intent mail = startedActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** The rate dialog this launch shows, or null. */
    private AlertDialog promptOnLaunch() throws Exception {
        // Resetting first leaves getLatestAlertDialog null unless this launch builds a dialog, so
        // an earlier prompt can't pass for a new one.
        ShadowAlertDialog.reset();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was built but is not showing counts as no prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the work posted by the button run before the next assertion or launch.
        idle();
    }

    private void firstLaunchAgo(long millis) {
        // commit writes synchronously, so the launch that follows reads the new time.
        rating.edit().putLong("date_first_launch", System.currentTimeMillis() - millis).commit();
    }

    @Test
    public void theRatePromptComesAfterFiveLaunchesAndThreeDaysWithItsThreeButtons() throws Exception {
        // On a fresh install there are too few launches and no time has passed.
        assertNull(promptOnLaunch());
        rating.edit().putLong("launch_count", 3).commit();
        firstLaunchAgo(3 * DAY);
        // With the count set to 3, this launch makes four, still short of five even though three
        // days have passed.
        assertNull(promptOnLaunch());
        firstLaunchAgo(3 * DAY - 60000);
        // This is the fifth launch, but the first launch is one minute (60000 ms) short of three
        // days, so there is still no prompt.
        assertNull(promptOnLaunch());
        firstLaunchAgo(3 * DAY);
        // Later: it comes again; No thanks: never again.
        press(promptOnLaunch(), DialogInterface.BUTTON_NEUTRAL);
        press(promptOnLaunch(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rating.getBoolean("dontshowagain", false));
        assertNull(promptOnLaunch());
        // Rate opens the store, and it never comes again.
        rating.edit().putBoolean("dontshowagain", false).commit();
        AlertDialog prompt = promptOnLaunch();
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.belberen.videovaiokplayer",
                shadowOf(app).getNextStartedActivity().getDataString());
        // The rate button both starts the store link and dismisses the dialog.
        assertFalse(prompt.isShowing());
        assertNull(promptOnLaunch());
    }

    /** Starts MyActivity and closes it again: the tab titles each start sets are shared by all its instances. */
    private static void launchAndClose() throws Exception {
        StandIn.start();
        // setup runs create, start and resume; idling then lets the main looper's posted work run
        // before the activity is torn down.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        idle();
        controller.pause().stop().destroy();
    }

    @Test
    public void theRegionCheckTakesAppConfigsAnswerElseTheLookupServicesCountry() throws Exception {
        setting("state_check", "true");
        // When the loaded settings turn the check on with EG, usenewe is stored as 1 and con as
        // EG.
        setting("country_code", "EG");
        launchAndClose();
        assertEquals(1, rating.getLong("usenewe", 0));
        assertEquals("EG", rating.getString("con", null));
        setting("state_check", "false");
        launchAndClose();
        // Reading with a default of 1 shows that the 0 was really written.
        assertEquals(0, rating.getLong("usenewe", 1));

        // The settings can't be read: ip-api's answer decides.
        setting("version_number", "unreadable");
        // The property is saved so the finally block can put it back for later tests.
        String country = System.getProperty("stub.country");
        // Clearing the preferences removes the EG and flag written by earlier launches, so the
        // next assertions see only this launch's writes.
        rating.edit().clear().commit();
        launchAndClose();
        assertEquals(0, rating.getLong("usenewe", 1));
        // With the default country, the flag is 0 and no country is stored.
        assertNull(rating.getString("con", null));
        // SY from the lookup turns the flag on, and it is stored as con.
        System.setProperty("stub.country", "SY");
        try {
            launchAndClose();
        } finally {
            System.setProperty("stub.country", country);
        }
        assertEquals(1, rating.getLong("usenewe", 0));
        assertEquals("SY", rating.getString("con", null));
    }
}
