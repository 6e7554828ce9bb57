package com.Jalvotec.Playersuper;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    /**
     * Scales alpha by scale/255, rounding down: scaleAlpha(200, 128) is 100.
     */
    public static int scaleAlpha(int alpha, int scale) {
        return alpha * (scale + (scale >> 7)) >> 8;
    }

    /**
     * The font file name in assets, such as "fonts/Roboto-Light.ttf"; null when there is none.
     */
    public static Typeface loadTypeface(Context context, String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
