/*
 * Exercises the custom SeekBar and its BalloonMarker. The first test drags across the bar and
 * checks the listener's events and the balloon's value and visibility. The second test records the
 * stopX of each drawLine call to check where the buffered part ends. The third test builds a
 * balloon from an attribute set and checks that it is at least as wide as its text.
 */
package com.Jalvotec.Playersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {

    @Test
    public void aDragReportsTheProgressAndShowsItInTheBalloon() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SeekBar bar = new SeekBar(activity);
        // MATCH_PARENT width gives the bar a real width, which the touch positions below are
        // computed from.
        activity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling lays the bar out, so getWidth and getHeight return measured sizes instead of 0.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> heard = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress + (fromUser ? " by the user" : ""));
            }

            @Override
            public void onTrackingStarted(SeekBar seekBar) {
                heard.add("start");
            }

            @Override
            public void onTrackingStopped(SeekBar seekBar) {
                heard.add("stop");
            }
        });
        // The balloon is the bar's first child.
        BalloonMarker balloon = (BalloonMarker) bar.getChildAt(0);
        // A y one pixel above the bottom edge keeps every touch inside the bar's bounds.
        float y = bar.getHeight() - 1;

        // A press at a quarter of the width reports 24, not 25, so positions do not map to
        // progress as a plain width ratio.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        // Running 500 ms of posted main-thread work lets the balloon become visible before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, balloon.getVisibility());
        assertEquals("50", balloon.getValue().toString());

        // The release happens at the same x as the last move, so it reports no new progress.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, balloon.getVisibility());
        assertEquals(50, bar.getProgress());
        // The order is tracking start, one change per distinct position, then tracking stop.
        assertEquals(List.of("start", "24 by the user", "50 by the user", "stop"), heard);
    }

    @Test
    public void theBufferedPartIsDrawnUpToTheSecondaryProgress() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SeekBar bar = new SeekBar(activity);
        activity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        bar.setSecondaryProgress(60);
        final List<Float> ends = new ArrayList<>();
        // Only drawLine is overridden; the stopX of each drawn line is recorded in drawing order.
        bar.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                ends.add(stopX);
            }
        });
        // The track, the buffered part, then the progress, which is 0 and so ends where the track starts.
        assertEquals(3, ends.size());
        // The buffered end must sit 60% of the way from the track's start (the zero-progress end)
        // to its end, assuming a maximum of 100. For example, a start of 10 and an end of 110 give
        // 70, within 0.01.
        assertEquals(ends.get(2) + 0.6f * (ends.get(0) - ends.get(2)), ends.get(1), 0.01f);
    }

    @Test
    public void aBalloonFromLayoutAttributesFitsItsPaddedText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An attribute set built in code stands where layout inflation would pass
        // gMarkerTextPadding.
        BalloonMarker balloon = new BalloonMarker(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gMarkerTextPadding, "20dp").build());
        // UNSPECIFIED lets the balloon and its text each take their natural size.
        balloon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        TextView text = (TextView) balloon.getChildAt(0);
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The balloon must be at least as wide as its text child, so the 20dp padding does not cut
        // the text off.
        assertTrue(balloon.getMeasuredWidth() >= text.getMeasuredWidth());
    }
}
