/*
 * Draws a filled balloon that morphs between a small round closed state and a full-size open state
 * whose bottom corner comes to a point, driven by a progress value from 0 (closed) to 1 (open).
 * expand and collapse schedule frameRunnable every 16 ms through scheduleSelf, so a callback must
 * be set. Each frame interpolates elapsed time, applyProgress turns it into progress, colour and a
 * rebuilt path, and drawShape fills that path. The VisibilityListener hears onShown or onHidden
 * when a run ends, or at once when there is nothing to animate.
 */
package com.Jalvotec.Playersuper;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class MorphIconDrawable extends ColorPaintDrawable implements FadeAnimatable {

    public interface VisibilityListener {
        void onShown();
        void onHidden();
    }

    Path path = new Path();
    RectF bounds = new RectF();
    Matrix matrix = new Matrix();

    private long startTime;
    private float progress = 0f;
    private float startProgress;

    private int currentColor;
    private int pressedColor;
    private int normalColor;

    private boolean closing = false;
    private boolean animating = false;
    private int duration = 250;

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private float closedSize;
    private VisibilityListener listener;
    private int bottomPadding;

    public MorphIconDrawable(ColorStateList colorList, int closedSize) {
        super(colorList);
        this.closedSize = closedSize;
        getPaint().setStyle(Paint.Style.FILL);
    }

    /**
     * Mixes channel by channel: ratio 1 gives color1, ratio 0 gives color2, and 0.5 averages each
     * channel, truncated to int.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Sizes the shape between closedSize and the smaller side of the bounds: with closedSize 10,
     * side 100 and progress 0.5 it is 55 across, radius 27.5.
     */
    private void updatePath(Rect bounds) {
        final float progress = this.progress;
        final Path path = this.path;
        final RectF rect = this.bounds;
        final Matrix matrix = this.matrix;

        path.reset();

        final int size = Math.min(bounds.width(), bounds.height());
        float actualSize = (closedSize + ((size - closedSize) * progress));

        float radius = actualSize / 2f;
        float rx1 = radius;
        float ry1 = radius;

        // Only the last corner shrinks with progress, so at 0 all corners are round and form a
        // circle, and at 1 that corner is sharp.
        float last = radius * (1f - progress);

        float[] crossRadii = new float[] {
                rx1, ry1,
                rx1, ry1,
                rx1, ry1,
                last, last
        };

        rect.set(bounds.left, bounds.top, actualSize + bounds.left, actualSize + bounds.top);

        path.addRoundRect(rect, crossRadii, Path.Direction.CCW);

        matrix.reset();

        // Rotating -45 degrees about the square's centre turns the shrinking corner to point
        // straight down; the next translate centres the shape horizontally.
        matrix.postRotate(-45f, bounds.left + radius, bounds.top + radius);
        matrix.postTranslate((bounds.width() - actualSize)/2f, 0f);

        // At progress 0 the shape sits just above the bottom padding; at 1 the offset is zero and
        // it sits at the top of the bounds.
        final float offset = bounds.bottom - actualSize - bottomPadding;
        matrix.postTranslate(0f, offset * (1 - progress));

        path.transform(matrix);
    }

    private void applyProgress(float progress) {
        // Maps the interpolated fraction onto the span from startProgress to the target (0 when
        // closing, 1 otherwise): expanding from 0.4 at fraction 0.5 gives 0.7. The colour moves
        // from normal when closed to pressed when open.
        this.progress = startProgress + ((closing ? 0f : 1f) - startProgress) * progress;

        currentColor = blendColors(pressedColor, normalColor, this.progress);
        updatePath(getBounds());

        invalidateSelf();
    }

    private void notifyListener() {
        if(listener != null) {
            if(closing) {
                listener.onHidden();
            } else {
                listener.onShown();
            }
        }
    }

    public Path getPath() {
        return path;
    }

    public void setClosedSize(float size) {
        this.closedSize = size;
    }

    public void setColors(int pressedColor, int normalColor) {
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
    }

    @Override
    public void setTint(ColorStateList colorList) {
        super.setTint(colorList);

        normalColor = colorList.getDefaultColor();
        // Falls back to the default colour when the list has no pressed state, so the two can be
        // equal.
        pressedColor = colorList.getColorForState(new int[] { android.R.attr.state_pressed }, normalColor);
    }

    @Override
    public void drawShape(Canvas canvas, Paint paint) {
        // The path stays empty until bounds are set or a progress update rebuilds it, so nothing
        // is drawn before then.
        if(path.isEmpty() == false) {
            paint.setColor(currentColor);
            canvas.drawPath(path, paint);
        }
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * Reschedules itself before applying the frame. Once elapsed time reaches duration it applies
     * exactly 1 to land on the target, clears animating and notifies.
     */
    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.uptimeMillis();
            final long time = now - startTime;

            if (time < duration) {
                float progress = interpolator.getInterpolation(time / (float) duration);
                scheduleSelf(frameRunnable, now + 16);

                applyProgress(progress);

            } else {
                unscheduleSelf(frameRunnable);

                animating = false;
                applyProgress(1);

                notifyListener();
            }
        }
    };

    public void expand() {
        unscheduleSelf(frameRunnable);

        closing = false;

        if (progress < 1) {
            animating = true;
            startProgress = progress;
            // The duration scales with the distance left: from progress 0.4 it is (int)(250 × 0.6)
            // = 150 ms.
            duration = (int) (250f * (1f - progress));
            startTime = SystemClock.uptimeMillis();

            scheduleSelf(frameRunnable, startTime + 16);

        } else {
            notifyListener();
        }
    }

    public void setBottomPadding(int padding) {
        bottomPadding = padding;
    }

    public void collapse() {
        closing = true;

        unscheduleSelf(frameRunnable);

        if (progress > 0) {
            animating = true;
            startProgress = progress;
            // This comes to about 250 × progress: from 0.4 it is 250 − 150 = 100 ms.
            duration = 250 - (int) (250f * (1f - progress));
            startTime = SystemClock.uptimeMillis();

            scheduleSelf(frameRunnable, startTime + 16);

        } else {
            notifyListener();
        }
    }

    @Override
    public boolean isRunning() {
        return animating;
    }

    @Override
    public void start() {
        // nothing
    }

    /**
     * Leaves progress where it is, so a later expand or collapse resumes from that point.
     */
    @Override
    public void stop() {
        unscheduleSelf(frameRunnable);
        animating = false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }


}
