package com.belberen.videovaiokplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A download row's thumbnail: an ImageView in the 16:9 shape of a video frame, its height taken
 * from its width.
 */
public class ImageViewLonger extends ImageView {

    public ImageViewLonger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * 9 / 16);
    }
}
