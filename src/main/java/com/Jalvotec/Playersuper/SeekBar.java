/*
 * A seek bar built on AbsSeekBar that reports progress changes and the start and end of touch
 * tracking to one optional OnSeekBarChangeListener. Each hook runs the base class's handling first
 * and notifies the listener afterwards, only when one is set. Accessibility events and node info
 * carry this class's name.
 */
package com.Jalvotec.Playersuper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class SeekBar extends AbsSeekBar {

    /**
     * Only one listener is kept: setting another replaces it, and null turns notifications off.
     */
    private OnSeekBarChangeListener seekListener;

    private int secondaryProgress;

    /**
     * fromUser is passed through exactly as the base class supplies it; the two tracking calls
     * come from the start and stop touch hooks below.
     */
    public interface OnSeekBarChangeListener {

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onTrackingStarted(SeekBar seekBar);

        void onTrackingStopped(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onProgressRefresh(int progress, boolean fromUser) {
        super.onProgressRefresh(progress, fromUser);
        if (seekListener != null)
            seekListener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onStartTrackingTouch() {
        super.onStartTrackingTouch();
        if (seekListener != null)
            seekListener.onTrackingStarted(this);
    }

    @Override
    protected void onStopTrackingTouch() {
        super.onStopTrackingTouch();
        if (seekListener != null)
            seekListener.onTrackingStopped(this);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Overwrites the class name set by super, so accessibility services see this class's name.
        event.setClassName(SeekBar.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Same override for node info, so it matches the events above.
        info.setClassName(SeekBar.class.getName());
    }

    /**
     * Keeps its own copy of the value before handing it to the base class.
     */
    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        super.setSecondaryProgress(secondaryProgress);
    }
}
