package com.Jalvotec.Playersuper;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class FadeStateDrawable extends ColorPaintDrawable implements FadeAnimatable {

	private long startTime;
    private boolean fadingOut = false;
    private boolean running = false;
    private int duration = 250;
    private int outerAlpha;
    private int innerAlpha;
    private float startAlpha;
    private float currentAlpha = 0f;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Steps every 16 ms until duration has passed, then snaps progress to exactly 1.0.
     */
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            long thisTime = SystemClock.uptimeMillis();
            long timeDiff = thisTime - startTime;
            if (timeDiff < duration) {
                float normalizedTime = (float) timeDiff / duration;
                float animatedTime = interpolator.getInterpolation(normalizedTime);
                scheduleSelf(animationRunnable, thisTime + 16);
                setAnimationProgress(animatedTime);
            } else {
                unscheduleSelf(animationRunnable);
                running = false;
                setAnimationProgress(1.0f);
            }
        }
    };

    /**
     * The inner alpha is chosen so that inner over outer composites to about alpha. With alpha 200
     * and outer 100 it gives 164.
     */
    private int computeInnerAlpha(int alpha, int outerAlpha) {
        if (outerAlpha > alpha) return 0;
        return (alpha - outerAlpha) * 255 / (255 - outerAlpha);
    }
	private void setAnimationProgress(float animatedValue) {
        float targetAlpha = fadingOut ? 0.0f : 1.0f;
        currentAlpha = startAlpha + (animatedValue * (targetAlpha - startAlpha));
        invalidateSelf();
    }
    
    public void animateIn() {
        unscheduleSelf(animationRunnable);
        if (currentAlpha < 1.0f) {
            fadingOut = false;
            running = true;
            startAlpha = currentAlpha;
            // The duration scales with the distance left, so starting from 0.4 gives 150 ms and
            // the speed stays constant.
            duration = (int) (250 * (1 - startAlpha));
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(animationRunnable, startTime + 16);
        }
    }

    @Override
    protected void onColorChanged(int color) {
        super.onColorChanged(color);
        int alpha = Color.alpha(color);
        outerAlpha = FontLoader.scaleAlpha(alpha, 128);
        innerAlpha = (alpha < 255) ? computeInnerAlpha(alpha, outerAlpha) : alpha;
    }

    @Override
    public void drawShape(Canvas canvas, Paint paint) {
        float alpha = currentAlpha;
        if (alpha > 0) {
            final Rect bounds = getBounds();
            final float radius = Math.min(bounds.width(), bounds.height()) / 2.0f;
            final float cx = bounds.centerX();
            final float cy = bounds.centerY();
            // The full-size outer ring is drawn only while partly shown. The inner circle's radius
            // grows with alpha.
            if (alpha != 1f && outerAlpha > 0) {
                paint.setAlpha(outerAlpha);
                canvas.drawCircle(cx, cy, radius, paint);
            }
            if (innerAlpha > 0) {
                paint.setAlpha(innerAlpha);
                canvas.drawCircle(cx, cy, radius * alpha, paint);
            }
        }
    }
    public void animateOut() {
        unscheduleSelf(animationRunnable);
        if (currentAlpha > 0.0f) {
            fadingOut = true;
            running = true;
            startAlpha = currentAlpha;
            // Starting from 0.6 this gives 150 ms.
            duration = (int) (250 * startAlpha);
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(animationRunnable, startTime + 16);
        }
    }
    public FadeStateDrawable(ColorStateList source) {
        super(source);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean setState(final int[] state) {
        if (state == null) return false;
        final int[] oldState = getState();
        // Read before super.setState replaces the state, so a release can be detected.
        boolean oldPressed = false;
        for (int val : oldState) {
            if (val == android.R.attr.state_pressed) {
                oldPressed = true;
            }
        }
        boolean result = super.setState(state);
        boolean focused = false;
        boolean pressed = false;
        for (int val : state) {
            if (val == android.R.attr.state_focused) {
                focused = true;
            } else if (val == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        // Press fades in and release fades out. Otherwise focus sets the alpha at once, with no
        // animation.
        if (pressed) {
            animateIn();
        } else if (oldPressed) {
            animateOut();
        } else {
			currentAlpha = focused ? 1 : 0f;
			invalidateSelf();
        }
        return result;
    }

    @Override
    public void start() {}
    @Override
    public void stop() { unscheduleSelf(animationRunnable); }

}
