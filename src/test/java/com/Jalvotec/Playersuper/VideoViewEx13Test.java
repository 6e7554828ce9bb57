package com.Jalvotec.Playersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoViewEx13Test {
    private final List<String> events = new ArrayList<>();

    /** A listener that writes down the name of every call. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        }));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean playing(VideoViewEx13 view, String id) {
        return id.equals(view.videoId) && view.mediaPlayer != null && view.mediaPlayer.isPlaying();
    }

    @Test
    public void playsAPlaylistWithItsControls() throws Exception {
        StandIn.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoViewEx13 view = new VideoViewEx13(activity, (AttributeSet) null);
        LinearLayout root = new LinearLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        view.setEventListener(recorder(PlayerCallback.class));
        view.setDisplayCallback(recorder(PlaybackCallback.class));

        view.loadPlaylist("PLCEHt2b6wrKDfGDS7AknMBU81HHMSQ6Y0", "mp4", 360, true);
        waitFor(() -> playing(view, "pEf_mB9Q4DS"));
        assertEquals(360, view.getCurrentVideo().height);
        assertEquals(view.getCurrentVideo().url, view.getPlayer().getUri().toString());

        view.togglePlayPause();
        assertFalse(view.mediaPlayer.isPlaying());
        view.togglePlayPause();
        assertTrue(view.mediaPlayer.isPlaying());

        android.widget.SeekBar.OnSeekBarChangeListener seek = shadowOf(view.seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(view.seekBar);
        seek.onProgressChanged(view.seekBar, 30, true);
        seek.onStopTrackingTouch(view.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, view.mediaPlayer.getCurrentPosition() / 1000);
        assertTrue(view.mediaPlayer.isPlaying());

        // The second item hands out only scrambled signatures.
        view.nextButton.performClick();
        waitFor(() -> playing(view, "mY9hT2HYFyj"));
        view.prevButton.performClick();
        waitFor(() -> playing(view, "pEf_mB9Q4DS"));

        view.fullscreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(events.containsAll(List.of("onStarted", "onPlayStateChanged", "onNext", "onPrevious", "onPrepared2")));
        view.releasePlayer();
    }
}
