/*
 * Draws a track, a lighter buffered segment, the progress segment and a round thumb along one line
 * at the bottom, with a BalloonMarker child above it showing the value. Touch down and every move
 * map the finger's x to a progress clamped to 0..max. The private setProgress refreshes the
 * marker's text and position only when the value changes. Touch up or cancel unpresses the bar and
 * asks the marker to hide; onHidden then makes it invisible. thumbX, onTouchEvent and onDraw share
 * one mapping: the track runs from the left padding plus thumbRadius to the width minus the right
 * padding minus thumbRadius.
 */
package com.Jalvotec.Playersuper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A horizontal track with a round thumb that a finger drags over the progress 0..max. While the
 * thumb is held, a BalloonMarker above it shows the progress.
 */
public class AbsSeekBar extends FrameLayout implements MorphIconDrawable.VisibilityListener {
    /**
     * onDraw paints these in this order, so the progress segment and thumb cover the buffered
     * segment, which covers the track.
     */
    private static final int TRACK_COLOR = 0xFF9E9E9E, SECONDARY_COLOR = 0xFFE0E0E0, PROGRESS_COLOR = 0xFF1E88E5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BalloonMarker marker;
    private final int thumbRadius;
    private int max = 100;
    private int progress;
    private int secondaryProgress;

    public AbsSeekBar(Context context) {
        this(context, null);
    }

    public AbsSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AbsSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
        // 8 dp in pixels: at density 2 the radius is 16 px. It also insets both track ends, so the
        // thumb stays inside the padding.
        thumbRadius = (int) (8 * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(thumbRadius / 2f);
        // The balloon takes its style from this bar's attributes; built in code, it gets the colours here.
        marker = new BalloonMarker(context, attrs);
        if (attrs == null) {
            marker.setBackgroundColor(ColorStateList.valueOf(PROGRESS_COLOR));
            marker.setTextAppearance(ResourceIds.Style.Genius_Widget_BalloonMarker_TextAppearance);
        }
        marker.setVisibility(INVISIBLE);
        addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setMax(max);
    }

    public void setMax(int max) {
        this.max = max;
        // The balloon is sized once for the widest value.
        marker.updateText(String.valueOf(max));
        marker.setValue(String.valueOf(progress));
        // Re-clamps the current progress to the new max: progress 80 with setMax(50) becomes 50
        // and refreshes the marker, while an unchanged value triggers nothing.
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        // Drags that land on the same integer cause no refresh or redraw.
        if (value != progress) {
            progress = value;
            onProgressRefresh(progress, fromUser);
            invalidate();
        }
    }

    /** The buffered part, drawn lighter between the progress and this value. */
    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = Math.max(0, Math.min(max, secondaryProgress));
        invalidate();
    }

    protected void onProgressRefresh(int progress, boolean fromUser) {
        marker.setValue(String.valueOf(progress));
        // As a FrameLayout child the marker sits at the left padding, so subtracting that padding
        // and half its measured width centres it over the thumb.
        marker.setTranslationX(thumbX() - getPaddingLeft() - marker.getMeasuredWidth() / 2f);
    }

    protected void onStartTrackingTouch() {
        setPressed(true);
        marker.setTranslationX(thumbX() - getPaddingLeft() - marker.getMeasuredWidth() / 2f);
        marker.setVisibility(VISIBLE);
        marker.resumeAnimation();
    }

    protected void onStopTrackingTouch() {
        setPressed(false);
        marker.hide();
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
        marker.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down shows the marker, then falls into the move case so the touched position
                // sets the progress at once.
                onStartTrackingTouch();
                // falls through
            case MotionEvent.ACTION_MOVE:
                float start = getPaddingLeft() + thumbRadius;
                float length = getWidth() - getPaddingRight() - thumbRadius - start;
                // With no padding, thumbRadius 16 and width 216, start is 16 and length is 184, so
                // x = 108 gives 92 / 184 * 100 = 50. A finger past either end gives a value below
                // 0 or above max, which setProgress clamps.
                setProgress(Math.round((event.getX() - start) / length * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float thumbX() {
        float start = getPaddingLeft() + thumbRadius;
        return start + (getWidth() - getPaddingRight() - thumbRadius - start) * progress / max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(marker, widthMeasureSpec, heightMeasureSpec);
        // Leaves room for the balloon above a full thumb diameter.
        int height = getPaddingTop() + marker.getMeasuredHeight() + 2 * thumbRadius + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb's centre line, thumbRadius above the bottom padding, so the circle just
        // touches that padding.
        float y = getHeight() - getPaddingBottom() - thumbRadius;
        float x = thumbX();
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(getPaddingLeft() + thumbRadius, y, getWidth() - getPaddingRight() - thumbRadius, y, paint);
        paint.setColor(SECONDARY_COLOR);
        float start = getPaddingLeft() + thumbRadius;
        canvas.drawLine(start, y, start + (getWidth() - getPaddingRight() - thumbRadius - start) * secondaryProgress / max, y, paint);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawLine(getPaddingLeft() + thumbRadius, y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius, paint);
    }
}
