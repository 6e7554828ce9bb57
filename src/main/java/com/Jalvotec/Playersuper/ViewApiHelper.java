/*
 * Gathers direct calls to newer View APIs, so callers can guard them by SDK level; ViewHelper
 * makes those checks.
 */
package com.Jalvotec.Playersuper;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

@TargetApi(21)
class ViewApiHelper {

    public static void applyOutline(View player, final MorphIconDrawable drawable) {
        player.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the drawable's path on every call, so the outline follows whatever path
                // the drawable holds when the view asks.
                outline.setConvexPath(drawable.getPath());
            }
        });
    }

    public static void setTextDirection(TextView target, int direction) {
        target.setTextDirection(direction);
    }
}
