/*
 * Drives VideoViewEx13 through playlist navigation, repeat-all, fullscreen and release in an
 * activity, and through a playlist popup started by PopupPlayerService. The view is also checked
 * when built from each code constructor and when a failing local file is played. Proxy recorders
 * write every callback name into the per-test events list. tickers and overlays count
 * scheduled-executor threads and gesture overlays, so leaked tickers or stacked overlays show up.
 * ShadowMediaPlayer hooks supply scripted media and count the players that get created.
 */
package com.Jalvotec.Playersuper;

import static com.belberen.videovaiokplayer.popupmanger.PopupJobsTest.awaitPlay;
import static com.belberen.videovaiokplayer.popupmanger.PopupJobsTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoViewEx13Test {
    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<String> events = new ArrayList<>();

    /** A listener that writes down the name of every call. */
    private <T> T recorder(Class<T> type) {
        // The proxy answers every interface call by recording the method name and returning null.
        // A method returning a primitive would therefore throw on unboxing, so only interfaces
        // without such methods can be recorded.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                events.add(method.getName());
                return null;
            }
        }));
    }

    /** Live threads of scheduled executors, such as the one-second ticker of the controls. */
    private static int tickers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // A thread counts once if any frame's class name contains the executor's name; the
                // break stops it from counting twice.
                if (frame.getClassName().contains("ScheduledThreadPoolExecutor")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** The gesture overlays (holdertool) among the view's children. */
    private static int overlays(VideoViewEx13 view) {
        int count = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            // findViewById also searches the child itself, so a child counts when it or a
            // descendant has imageView1.
            if (view.getChildAt(i).findViewById(R.id.imageView1) != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void playsAPlaylistWithItsControls() throws Exception {
        StandIn.start();
        // The baseline is taken before the view exists, so threads left by other tests do not fail
        // the final check.
        final int tickersBefore = tickers();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The cast is needed because a bare null would not pick the two-argument AttributeSet
        // constructor.
        VideoViewEx13 view = new VideoViewEx13(activity, (AttributeSet) null);
        LinearLayout root = new LinearLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        view.setEventListener(recorder(PlayerCallback.class));
        view.setDisplayCallback(recorder(PlaybackCallback.class));

        view.loadPlaylist("PLCEHt2b6wrKDfGDS7AknMBU81HHMSQ6Y0", "mp4", 360, true);
        awaitPlay(view, "id=pEf_mB9Q4DS");
        // The chosen item matches the 360 height asked for, and its url is exactly what the player
        // was given.
        assertEquals(360, view.getCurrentVideo().height);
        assertEquals(view.getCurrentVideo().url, view.getPlayer().getUri().toString());

        // The second item hands out only scrambled signatures.
        view.nextButton.performClick();
        awaitPlay(view, "id=mY9hT2HYFyj");
        // Previous from the second item must return to the first.
        view.prevButton.performClick();
        awaitPlay(view, "id=pEf_mB9Q4DS");
        // Each play rebuilt the controls, and one gesture overlay stays.
        assertEquals(1, overlays(view));

        // With repeat-all on, the end of the last item starts item 0 and stays there.
        view.setPlaylistIndex(4);
        view.nextButton.performClick();
        awaitPlay(view, "id=F5rj9lXbd09");
        view.setPlaylistMode(true);
        // Fires the completion callback as though playback had ended, without waiting through the
        // media.
        shadowOf(view.getPlayer().getMediaplayer()).invokeCompletionListener();
        awaitPlay(view, "id=pEf_mB9Q4DS");
        // After wrapping, the index must stay at 0 and not move on.
        assertEquals(0, view.playlistIndex);

        view.fullscreenButton.performClick();
        // The fullscreen button requests sensor landscape on the hosting activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Both recorders write into the same list, so callbacks from either interface count here.
        assertTrue(events.containsAll(List.of("onStarted", "onNext", "onPrevious", "onFullscreenChanged")));
        view.releasePlayer();
        // Releasing the player stops its ticker, and no earlier one is left running.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tickers() <= tickersBefore;
            }
        });
    }

    @Test
    public void aPlaylistPopupOpensItsPlaylistWindow() throws Exception {
        StandIn.start();
        Robolectric.buildService(PopupPlayerService.class, new Intent().putExtra("EXTRA_BB", "livePL")
                .putExtra("EXTRA_PLAYLIST", "PLCEHt2b6wrKDfGDS7AknMBU81HHMSQ6Y0").putExtra("EXTRA_res", "mp4")
                .putExtra("EXTRA_higt", 360)).create().startCommand(0, 1);
        // Idling lets the service add its popup window before the windows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int count = windows().size();
        View window = windows().get(count - 1);
        VideoViewEx13 view = window.findViewById(R.id.youtube_view);
        awaitPlay(view, "id=pEf_mB9Q4DS");

        // What the playlist button does: the popup's window takes the 340 x 500 dp playlist size.
        view.eventListener.onPlaylistClicked(view.getPlayList());
        shadowOf(Looper.getMainLooper()).idle();
        // The window count is unchanged, so the playlist reuses the popup's window instead of
        // adding one.
        assertEquals(count, windows().size());
        // 500 dp times the density, truncated by the int cast; a density of 1.5 gives 750 pixels.
        assertEquals((int) (500 * window.getResources().getDisplayMetrics().density), window.getLayoutParams().height);
        view.releasePlayer();
    }

    @Test
    public void viewsBuiltInCodePlay() throws Exception {
        StandIn.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The single-argument constructor; the three-argument one (context, null attributes, style
        // 0) is covered below.
        VideoViewEx13 view = new VideoViewEx13(activity);
        activity.setContentView(view);
        view.playYouTubeId("pEf_mB9Q4DS", "mp4", 360);
        awaitPlay(view, "id=pEf_mB9Q4DS");
        view.releasePlayer();

        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/clip.mp4";
        // A second view replaces the first as the content, after the first has released its
        // player.
        view = new VideoViewEx13(activity, null, 0);
        activity.setContentView(view);
        view.playUrl(path, "clip");
        awaitPlay(view, path);
        view.releasePlayer();
    }

    @Test
    public void aLocalFileThatFailsIsRestartedOnlyOnce() throws Exception {
        final String path = RuntimeEnvironment.getApplication().getFilesDir() + "/broken.mp4";
        // Every player of the file fails as soon as it plays.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
                info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return info;
            }
        });
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoViewEx13 view = new VideoViewEx13(activity, (AttributeSet) null);
        activity.setContentView(view);
        view.playLocal(path, "broken.mp4");
        // Five seconds of main-looper time is far past both 100 ms failures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two players mean the first failure restarted the file once and the second failure did
        // not restart it again.
        assertEquals(2, players.size());
        view.releasePlayer();
    }
}
