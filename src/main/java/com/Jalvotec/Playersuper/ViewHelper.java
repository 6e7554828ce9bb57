/*
 * Version-guarded wrappers: outline shaping runs only on API 21 and up, and text direction only on
 * 17 and up. On older devices both calls do nothing.
 */
package com.Jalvotec.Playersuper;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

public class ViewHelper {

    public static void setOutlineShape(View player, MorphIconDrawable shape) {
        if (Build.VERSION.SDK_INT >= 21) {
            ViewApiHelper.applyOutline(player, shape);
        }

    }

    public static void setTextDirection(TextView target, int direction) {
        if (Build.VERSION.SDK_INT >= 17) {
            ViewApiHelper.setTextDirection(target, direction);
        }
    }

}
