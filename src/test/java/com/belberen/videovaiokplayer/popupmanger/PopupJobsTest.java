/*
 * Drives the popup video player in both of its services: PlayerPopupService, and
 * PlayerPopupService_16 when the legacypopup preference is on. Each test first asks for a start,
 * by constructing a PlayerPopupLauncher or calling startService, and then calls runStartedService.
 * That helper takes the queued start intent from the application's shadow and delivers it through
 * one ServiceController per mode; only after this do view, videoInfo and parse find the popup in
 * the current service's static popups list. The popups lists, popupCount fields and the window
 * manager's views are shared static state, so setUp zeroes the counts and assertions compare
 * against the window list. Playback is observed by polling with waitFor.
 */
package com.belberen.videovaiokplayer.popupmanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.Jalvotec.Playersuper.MediaItem;
import com.Jalvotec.Playersuper.ModernVideoPlayer;
import com.Jalvotec.Playersuper.PlayerActivity;
import com.Jalvotec.Playersuper.VideoViewEx13;
import com.android.volley.NetworkDispatcher;
import com.belberen.videovaiokplayer.MainActivity;
import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.database.BookmarkDatabase;
import com.belberen.videovaiokplayer.database.HistoryDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandIn;

/**
 * The popup player's jobs, each started through PlayerPopupLauncher as MainActivity and
 * DownloadAdapter start it, against the stand-in web server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PopupJobsTest.ShadowCopyingPendingIntent.class)
public class PopupJobsTest {
    /** A PendingIntent keeps a copy of its Intent, as on a device: the services reuse one Intent for all buttons. */
    @Implements(PendingIntent.class)
    public static class ShadowCopyingPendingIntent extends ShadowPendingIntent {
        /**
         * new Intent(intent) copies the action, extras and component at the time of the call, so a
         * later change to the shared Intent does not reach a button created earlier. Without the
         * copy, every button would send whatever the Intent last held.
         */
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }

    /**
     * The video id used by single launches; tests look for it in the played URI and use it as the
     * key of the history row.
     */
    private static final String VIDEO = "pEf_mB9Q4DS";
    /**
     * The playlist id; its launches play pEf_mB9Q4DS first, then mY9hT2HYFyj, then ptyW3mTSDhP.
     */
    private static final String PLAYLIST = "PLCEHt2b6wrKDfGDS7AknMBU81HHMSQ6Y0";

    private Application app;
    /**
     * The controller is built on the first start in each mode and then kept, so later starts reach
     * the same service instance through startCommand. useLegacy drops it, so the next start builds
     * the other class.
     */
    private ServiceController<? extends Service> service;
    /**
     * Selects which service class runStartedService builds, and which static popups list view,
     * videoInfo and parse read.
     */
    private boolean legacy;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The counts are static.
        PlayerPopupService.popupCount = 0;
        PlayerPopupService_16.popupCount = 0;
    }

    /** The next launches go to PlayerPopupService_16 (PopupPlayer2) when on. */
    private void useLegacy(boolean on) {
        legacy = on;
        service = null;
        // commit writes synchronously, so the preference is in place before the next launch reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legacypopup", on).commit();
    }

    /** Runs, in the popup service, the start that the launcher or a receiver asked for. */
    private void runStartedService() {
        // getNextStartedService takes the oldest start intent not yet taken, whether the launcher,
        // a test or a notification receiver asked for it.
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = legacy ? Robolectric.buildService(PlayerPopupService_16.class, intent).create()
                    : Robolectric.buildService(PlayerPopupService.class, intent).create();
        }
        // Each call delivers one onStartCommand with flags 0 and start id 1, carrying the intent
        // just taken, so create runs once per mode and onStartCommand runs once per request.
        service.withIntent(intent).startCommand(0, 1);
    }

    private VideoViewEx13 view(int index) {
        // The index follows the order in which popups were added, so 0 is the oldest one still
        // open.
        return legacy ? PlayerPopupService_16.popups.get(index).getVideoView()
                : PlayerPopupService.popups.get(index).getVideoView();
    }

    public static boolean plays(VideoViewEx13 view, String source) {
        ModernVideoPlayer player = view.getPlayer();
        // Both parts must hold: a player that is playing another source, or is paused on the right
        // one, does not count.
        return player.isPlaying() && player.getUri().toString().contains(source);
    }

    /** Waits until the view plays the source. */
    public static void awaitPlay(final VideoViewEx13 view, final String source) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plays(view, source);
            }
        });
    }

    /** The views of the windows added, oldest first. */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static WindowManager.LayoutParams bounds(VideoViewEx13 view) {
        // The popup's root is the view added to the window manager, so its layout params are the
        // window's. The drag, resize and hide checks keep this object and read it again after
        // acting.
        return (WindowManager.LayoutParams) view.getRootView().getLayoutParams();
    }

    private static void touch(View view, int action, int x, int y) {
        // The touch listener is called directly rather than through dispatch, with down time and
        // event time 0 and the given coordinates.
        shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps a button of the popup service's notification, and runs the command it sends. */
    private void tapNotification(int button) {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into a fresh FrameLayout so that a real
        // button exists to click; the click sends the PendingIntent set for that button.
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        // The idle delivers the broadcast, and runStartedService then runs the service start that
        // it leads to.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    /**
     * Three loads through one PopupImageLoader must each reach only their own callback, exactly
     * once, and the load for noSuchVideo must get a null bitmap rather than no call at all.
     */
    @Test
    public void eachThumbnailGoesToItsOwnCallerAndAFailedOneBringsNull() throws Exception {
        PopupImageLoader loader = new PopupImageLoader(app);
        final List<List<Bitmap>> got = new ArrayList<List<Bitmap>>();
        for (String id : new String[] {VIDEO, "F5rj9lXbd09", "noSuchVideo"}) {
            final List<Bitmap> mine = new ArrayList<Bitmap>();
            got.add(mine);
            loader.loadImage("http://i3.ytimg.com/vi/" + id + "/hqdefault.jpg", new PopupImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    mine.add(bitmap);
                }
            });
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until there are three callbacks in total; the checks below then prove they
                // were one per list rather than three on one list.
                return got.get(0).size() + got.get(1).size() + got.get(2).size() >= 3;
            }
        });
        assertEquals(1, got.get(0).size());
        assertTrue(got.get(0).get(0) != null);
        assertEquals(1, got.get(1).size());
        assertTrue(got.get(1).get(0) != null);
        assertEquals(Collections.singletonList((Bitmap) null), got.get(2));
    }

    /**
     * A start intent with no kind extras must create the service without adding a popup, in both
     * modes.
     */
    @Test
    public void aStartOfNoKindAddsNoPopup() {
        for (boolean on : new boolean[] {false, true}) {
            useLegacy(on);
            app.startService(new Intent(app, on ? PlayerPopupService_16.class : PlayerPopupService.class));
            runStartedService();
            assertEquals(0, on ? PlayerPopupService_16.popups.size() : PlayerPopupService.popups.size());
        }
    }

    @Test
    public void aYoutubeIdPlaysInAFloatingWindowAtItsResolution() throws Exception {
        for (boolean on : new boolean[] {false, true}) {
            useLegacy(on);
            // Asks for VIDEO as mp4 at 360; the played URI must then come from googlevideo.com and
            // carry itag=18.
            new PlayerPopupLauncher(app, VIDEO, "mp4", 360, 1);
            runStartedService();
            VideoViewEx13 view = view(0);
            awaitPlay(view, "googlevideo.com");
            // The root view must be among the views added to the window manager, meaning the popup
            // floats in its own window.
            assertTrue(windows().contains(view.getRootView()));
            assertTrue(view.getPlayer().getUri().toString().contains("itag=18"));
        }
    }

    @Test
    public void aLocalFilePlays() throws Exception {
        // PlayerPopupService's local play is LocalAndDownloadJobsTest's; this is PlayerPopupService_16's.
        String path = new File(app.getFilesDir(), "clip.mp4").getPath();
        useLegacy(true);
        // The four-argument launcher takes a local path, a title and 0, and the popup must then
        // play that path itself.
        new PlayerPopupLauncher(app, path, "clip.mp4", 0);
        runStartedService();
        VideoViewEx13 view = view(0);
        awaitPlay(view, path);
        assertTrue(windows().contains(view.getRootView()));
    }

    @Test
    public void aPath2StartPlaysItsPath() throws Exception {
        String path = new File(app.getFilesDir(), "clip.mp4").getPath();
        for (boolean on : new boolean[] {false, true}) {
            useLegacy(on);
            // The Path2 start is built by hand: EXTRA_BB selects the kind, and path, tit and mim
            // give the file, its title and its MIME type.
            app.startService(new Intent(app, on ? PlayerPopupService_16.class : PlayerPopupService.class)
                    .putExtra("EXTRA_BB", "Path2").putExtra("path", path).putExtra("tit", "clip.mp4").putExtra("mim", "video/mp4"));
            runStartedService();
            awaitPlay(view(0), path);
        }
    }

    @Test
    public void aPlaylistPlaysInOrder() throws Exception {
        // The six-argument launcher with true starts the playlist, whose first item is
        // pEf_mB9Q4DS.
        new PlayerPopupLauncher(app, PLAYLIST, "Relax", "mp4", 360, true);
        runStartedService();
        VideoViewEx13 view = view(0);
        awaitPlay(view, "id=pEf_mB9Q4DS");
        // Firing the media player's completion listener acts as the end of the item, which must
        // advance playback to the next item.
        shadowOf(view.getPlayer().getMediaplayer()).invokeCompletionListener();
        awaitPlay(view, "id=mY9hT2HYFyj");
    }

    @Test
    public void twoPopupsPlayAtOnce() throws Exception {
        new PlayerPopupLauncher(app, VIDEO, "mp4", 360, 1);
        runStartedService();
        // The second launch reaches the same service instance, which adds a second popup beside
        // the first.
        new PlayerPopupLauncher(app, "F5rj9lXbd09", "mp4", 360, 1);
        runStartedService();
        VideoViewEx13 first = view(0);
        VideoViewEx13 second = view(1);
        awaitPlay(first, VIDEO);
        awaitPlay(second, "F5rj9lXbd09");
        // Each popup has its own window, so two launches give two views in the window manager.
        assertEquals(2, windows().size());
        // Closing one leaves the other playing, with the pause button in the notification.
        second.getRootView().findViewById(R.id.close).performClick();
        assertEquals(Collections.singletonList(first.getRootView()), windows());
        // The popups list must be down to a single entry, matching the single window left.
        assertEquals(Collections.singletonList(PlayerPopupService.popups.get(0)), PlayerPopupService.popups);
        assertTrue(plays(first, VIDEO));
        // paused being false means the service still counts as playing while the remaining popup
        // plays.
        assertFalse(PlayerPopupService.instance.paused);
    }

    @Test
    public void thePopupIsDraggedResizedAndClosed() throws Exception {
        new PlayerPopupLauncher(app, VIDEO, "mp4", 360, 1);
        runStartedService();
        VideoViewEx13 view = view(0);
        awaitPlay(view, VIDEO);
        WindowManager.LayoutParams bounds = bounds(view);
        int x = bounds.x, y = bounds.y, width = bounds.width, height = bounds.height;
        // A drag on the video frame from (100,100) to (130,150) moves the window by the same
        // offsets: x grows by 30 and y by 50.
        touch(view.videoFrame, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view.videoFrame, MotionEvent.ACTION_MOVE, 130, 150);
        assertEquals(x + 30, bounds.x);
        assertEquals(y + 50, bounds.y);
        View handle = view.getRootView().findViewById(R.id.see);
        // The see handle changes size in the same way: dragging from (300,300) to (340,320) adds
        // 40 to the width and 20 to the height.
        touch(handle, MotionEvent.ACTION_DOWN, 300, 300);
        touch(handle, MotionEvent.ACTION_MOVE, 340, 320);
        assertEquals(width + 40, bounds.width);
        assertEquals(height + 20, bounds.height);
        // Closing the last popup stops the service; the next popup opens where this one was.
        view.getRootView().findViewById(R.id.close).performClick();
        assertTrue(windows().isEmpty());
        // isStoppedBySelf shows that the service stopped itself once no popup was left.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The width saved under w in the pop preferences must be the resized one, width + 40.
        assertEquals(width + 40, app.getSharedPreferences("pop", 0).getInt("w", 0));
    }

    /**
     * In each mode, the window's pause control and the notification's play button act on one
     * player, checked after every tap; the test then covers the seek bar and both next buttons.
     */
    @Test
    public void playPauseNextAndSeekWorkFromTheWindowAndTheNotification() throws Exception {
        for (boolean on : new boolean[] {false, true}) {
            useLegacy(on);
            new PlayerPopupLauncher(app, PLAYLIST, "Relax", "mp4", 360, true);
            runStartedService();
            VideoViewEx13 view = view(0);
            awaitPlay(view, "id=pEf_mB9Q4DS");
            View window = view.getRootView();
            window.findViewById(R.id.pause).performClick();
            assertFalse(view.getPlayer().isPlaying());
            // tapNotification runs the whole round trip of click, broadcast and service start, so
            // each tap is one command to the service.
            tapNotification(R.id.status_bar_play);
            assertTrue(view.getPlayer().isPlaying());
            tapNotification(R.id.status_bar_play);
            assertFalse(view.getPlayer().isPlaying());
            window.findViewById(R.id.pause).performClick();

            SeekBar bar = window.findViewById(R.id.mediacontroller_progress);
            SeekBar.OnSeekBarChangeListener seeker = shadowOf(bar).getOnSeekBarChangeListener();
            // The three listener calls reproduce a user drag on the bar in order: start, a user
            // change to progress 30, then stop.
            seeker.onStartTrackingTouch(bar);
            seeker.onProgressChanged(bar, 30, true);
            seeker.onStopTrackingTouch(bar);
            shadowOf(Looper.getMainLooper()).idle();
            // Progress 30 must leave the player at 30000 ms once the main looper has been drained.
            assertEquals(30000, view.getPlayer().getCurrentPosition());

            // Next from the notification moves to the second playlist item, and next in the window
            // then moves to the third.
            tapNotification(R.id.status_bar_next);
            awaitPlay(view, "id=mY9hT2HYFyj");
            window.findViewById(R.id.next).performClick();
            awaitPlay(view, "id=ptyW3mTSDhP");
        }
    }

    @Test
    public void aHiddenPopupComesBackFromTheNotification() throws Exception {
        for (boolean on : new boolean[] {false, true}) {
            useLegacy(on);
            new PlayerPopupLauncher(app, VIDEO, "mp4", 360, 1);
            runStartedService();
            VideoViewEx13 view = view(0);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both playback and the first shown frame are awaited before the more button
                    // is clicked.
                    return plays(view, VIDEO) && view.firstFrameShown;
                }
            });
            WindowManager.LayoutParams bounds = bounds(view);
            int x = bounds.x, width = bounds.width;
            // The more button must move the window to x -10000 and set its width to 2, on the same
            // params object.
            view.getRootView().findViewById(R.id.more).performClick();
            assertEquals(-10000, bounds.x);
            assertEquals(2, bounds.width);
            // The notification's content intent brings the popup back, and the start it leads to
            // must restore the x and width from before the hide.
            shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            runStartedService();
            assertEquals(x, bounds.x);
            assertEquals(width, bounds.width);
        }
    }

    @Test
    public void theResumePositionIsKeptAndEachPlayGoesIntoTheHistory() throws Exception {
        new PlayerPopupLauncher(app, VIDEO, "mp4", 360, 1);
        runStartedService();
        VideoViewEx13 view = view(0);
        awaitPlay(view, VIDEO);
        // Seeking to 42000 ms and idling before the close gives the service a position to keep for
        // VIDEO.
        view.getPlayer().seekTo(42000);
        shadowOf(Looper.getMainLooper()).idle();
        view.getRootView().findViewById(R.id.close).performClick();

        // Relaunching the same id must resume at or after the kept 42000 ms.
        new PlayerPopupLauncher(app, VIDEO, "mp4", 360, 1);
        runStartedService();
        VideoViewEx13 again = view(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plays(again, VIDEO) && again.getPlayer().getCurrentPosition() >= 42000;
            }
        });

        new HistoryDatabase(app); // the table, before the play's row comes
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll opens the database and a cursor in try-with-resources, so both are
                // closed whether or not the row has arrived yet.
                try (SQLiteDatabase db = app.openOrCreateDatabase("History_DB", 0, null);
                     Cursor row = db.rawQuery("SELECT _text FROM History_TB WHERE _idV = ?", new String[] {VIDEO})) {
                    // The row for VIDEO must hold the title that the details lookup gave for it.
                    return row.moveToFirst() && "Cat plays piano at midnight".equals(row.getString(0));
                }
            }
        });
    }

    @Test
    public void openInAppHandsTheVideoOverToTheFullScreenPlayer() throws Exception {
        // Two popups are opened so that the check after the hand-over can show that only the
        // second one went.
        new PlayerPopupLauncher(app, "F5rj9lXbd09", "mp4", 360, 1);
        runStartedService();
        new PlayerPopupLauncher(app, VIDEO, "mp4", 360, 1);
        runStartedService();
        VideoViewEx13 view = view(1);
        awaitPlay(view, VIDEO);
        view.getPlayer().seekTo(42000);
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's downloads button is the one that opens the video in the app.
        view.getRootView().findViewById(R.id.downloads).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(VIDEO, opened.getStringExtra("ID"));
        assertEquals("Popup", opened.getStringExtra("Type"));
        // The handed-over MediaItem must carry the URL that the popup was playing.
        assertEquals(view.getCurrentVideo().url, ((MediaItem) opened.getSerializableExtra("urlv")).url);
        // The window goes, the player plays on for the app to take over, the first popup stays.
        assertFalse(windows().contains(view.getRootView()));
        assertTrue(PopupState.mediaPlayer.isPlaying());
        assertEquals(1, PlayerPopupService.popups.size());
        // MainActivity passes it on full screen at the popup's position, and the popup's player stops.
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(opened.getSerializableExtra("urlv"), full.getSerializableExtra("urlv"));
        // urls carries the popup's whole item list, and time carries the 42000 ms position sought
        // above.
        assertEquals(view.getVideoItems(), full.getSerializableExtra("urls"));
        assertEquals(42000, full.getIntExtra("time", 0));
        assertFalse(PopupState.mediaPlayer.isPlaying());
    }

    /** Starts a "Playlistrr" popup: the service's start for a playlist item the app hands over. */
    private void startItem(String videoId, String path) {
        MediaItem item = new MediaItem();
        item.videoId = videoId;
        item.url = path;
        item.title = "clip";
        item.thumbnailUrl = "http://i3.ytimg.com/vi/" + videoId + "/hqdefault.jpg";
        HashMap<String, String> entry = new HashMap<String, String>();
        // IdVedio is the key under which each entry of the Array extra names its video.
        entry.put("IdVedio", videoId);
        Intent start = new Intent(app, legacy ? PlayerPopupService_16.class : PlayerPopupService.class);
        // Playlistrr is the start kind, and the test expects the popup to play item.url, which
        // here is the local path.
        start.putExtra("EXTRA_BB", "Playlistrr");
        start.putExtra("idpl", PLAYLIST);
        start.putExtra("Array", new ArrayList<HashMap<String, String>>(Collections.singletonList(entry)));
        start.putExtra("urlv", item);
        start.putExtra("urls", new ArrayList<MediaItem>(Collections.singletonList(item)));
        app.startService(start);
        runStartedService();
    }

    private List<HashMap<String, String>> videoInfo() {
        // Reads the details list of the first popup in the current mode; the hand-over test waits
        // for it to become non-null.
        return legacy ? PlayerPopupService_16.popups.get(0).videoInfo : PlayerPopupService.popups.get(0).videoInfo;
    }

    private List<HashMap<String, String>> parse(String response) {
        // Calls the parser of the first popup in the current mode, so a popup must already be
        // open.
        return legacy ? PlayerPopupService_16.popups.get(0).parseVideoItems(response)
                : PlayerPopupService.popups.get(0).parseVideoItems(response);
    }

    /** The live Volley network threads of this sandbox. */
    private static int volleyThreads() {
        int count = 0;
        // getAllStackTraces lists every live thread, and only Volley's NetworkDispatcher threads
        // are counted, so a count that grows after a request means new queue threads were started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) count++;
        }
        return count;
    }

    @Test
    public void aVideoTheDataApiDoesNotKnowIsHandedOverToTheApp() throws Exception {
        String path = new File(app.getFilesDir(), "clip.mp4").getPath();
        for (boolean on : new boolean[] {false, true}) {
            useLegacy(on);
            // The details lookup answers with no items for this id, and the item plays from the
            // local path.
            startItem("zZ9unknown0", path);
            VideoViewEx13 view = view(0);
            awaitPlay(view, path);
            // The details lookup answers with no items.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return videoInfo() != null;
                }
            });
            view.getRootView().findViewById(R.id.downloads).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // With no details known, the hand-over intent must not carry an array extra.
            assertFalse(opened.hasExtra("array"));
        }
    }

    @Test
    public void detailsAreReadWithoutTheDislikeCountAndABadBodyGivesNone() throws Exception {
        // The one item's statistics hold only viewCount and likeCount, so the parser must work
        // without a dislike count.
        String response = "{\"items\":[{\"id\":\"" + VIDEO + "\",\"snippet\":{\"publishedAt\":\"2016-07-19T22:14:05.000Z\","
                + "\"channelId\":\"UCw\",\"title\":\"Cat plays piano at midnight\",\"description\":\"\",\"channelTitle\":\"Whisker Studio\"},"
                + "\"contentDetails\":{\"duration\":\"PT1M35S\"},\"statistics\":{\"viewCount\":\"8812004\",\"likeCount\":\"190233\"}}]}";
        for (boolean on : new boolean[] {false, true}) {
            useLegacy(on);
            // A local-file popup is opened only so that popups.get(0) exists for parse; its
            // playback is not checked.
            new PlayerPopupLauncher(app, new File(app.getFilesDir(), "clip.mp4").getPath(), "clip.mp4", 0);
            runStartedService();
            Map<String, String> item = parse(response).get(0);
            assertEquals("Cat plays piano at midnight", item.get("title"));
            assertEquals("Whisker Studio", item.get("author"));
            // The ISO 8601 duration PT1M35S, one minute and thirty-five seconds, must come out as
            // 01:35.
            assertEquals("01:35", item.get("duration"));
            // A body that is not JSON, and an object without items, must both give an empty list
            // rather than an exception.
            assertTrue(parse("Service Unavailable").isEmpty());
            assertTrue(parse("{}").isEmpty());
        }
    }

    @Test
    public void aPlaylistKeepsThePositionOfTheItemPlayingOnOneRequestQueue() throws Exception {
        for (boolean on : new boolean[] {false, true}) {
            useLegacy(on);
            new PlayerPopupLauncher(app, PLAYLIST, "Relax", "mp4", 360, true);
            runStartedService();
            VideoViewEx13 view = view(0);
            awaitPlay(view, "id=pEf_mB9Q4DS");
            // Threads are counted while the first item plays, before the next item's details
            // request goes out.
            int threads = volleyThreads();
            shadowOf(view.getPlayer().getMediaplayer()).invokeCompletionListener();
            awaitPlay(view, "id=mY9hT2HYFyj");
            if (!on) {
                // The second item's details request starts no new queue threads.
                assertEquals(threads, volleyThreads());
            }
            // Each mode seeks to its own position, so the legacy round cannot pass on the bookmark
            // that the first round wrote for the same id.
            int position = on ? 20000 : 30000;
            view.getPlayer().seekTo(position);
            shadowOf(Looper.getMainLooper()).idle();
            view.getRootView().findViewById(R.id.close).performClick();
            // Closing the popup must store the position of the item then playing, which is the
            // second item, not the first.
            assertEquals(position, new BookmarkDatabase(app).getBookmark("mY9hT2HYFyj"));
        }
    }
}
