/*
 * Keeps an image at a set aspect: with a positive ratio, measuring takes the offered width and
 * derives the height from it, and setting a different ratio requests a new layout.
 */
package com.belberen.videovaiokplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: height = width x ratio once a ratio above 0 is set.
 */
public class DynamicHeightImageView extends ImageView {
    private float heightRatio;

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeightRatio(float ratio) {
        // An unchanged ratio skips the relayout.
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 320 at ratio 9/16 gives 180; the cast drops any fraction.
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
