package com.belberen.videovaiokplayer.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A download row's thumbnail: an ImageView in the 16:9 shape of a video frame, its height taken
 * from its width.
 */
public class ImageViewLonger extends DynamicHeightImageView {

    public ImageViewLonger(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeightRatio(9f / 16);
    }
}
