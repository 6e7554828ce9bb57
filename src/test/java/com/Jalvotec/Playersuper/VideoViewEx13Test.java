package com.Jalvotec.Playersuper;

import static com.belberen.videovaiokplayer.popupmanger.PopupJobsTest.awaitPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoViewEx13Test {
    private final List<String> events = new ArrayList<>();

    /** A listener that writes down the name of every call. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                events.add(method.getName());
                return null;
            }
        }));
    }

    @Test
    public void playsAPlaylistWithItsControls() throws Exception {
        StandIn.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoViewEx13 view = new VideoViewEx13(activity, (AttributeSet) null);
        LinearLayout root = new LinearLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        view.setEventListener(recorder(PlayerCallback.class));
        view.setDisplayCallback(recorder(PlaybackCallback.class));

        view.loadPlaylist("PLCEHt2b6wrKDfGDS7AknMBU81HHMSQ6Y0", "mp4", 360, true);
        awaitPlay(view, "id=pEf_mB9Q4DS");
        assertEquals(360, view.getCurrentVideo().height);
        assertEquals(view.getCurrentVideo().url, view.getPlayer().getUri().toString());

        // The second item hands out only scrambled signatures.
        view.nextButton.performClick();
        awaitPlay(view, "id=mY9hT2HYFyj");
        view.prevButton.performClick();
        awaitPlay(view, "id=pEf_mB9Q4DS");

        view.fullscreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(events.containsAll(List.of("onStarted", "onNext", "onPrevious", "onPrepared2")));
        view.releasePlayer();
    }
}
