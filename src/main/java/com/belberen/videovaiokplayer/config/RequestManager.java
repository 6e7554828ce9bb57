/*
 * Holds one process-wide Volley request queue, request tickle and image loader in static fields,
 * created together by init from a Context. init must run before getQueue or getTickle, which throw
 * IllegalStateException while the queue is still null; calling init again replaces all three.
 */
package com.belberen.videovaiokplayer.config;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.RequestTickle;
import com.android.volley.cache.BitmapImageCache;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyTickle;

public class RequestManager {

    private static RequestQueue queue;

    private static SimpleImageLoader imageLoader;

    private static RequestTickle tickle;

    public static RequestQueue getQueue() {
        if (queue != null) {
            return queue;
        }
        else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static void init(Context context) {
        queue = Volley.newRequestQueue(context);
        tickle = VolleyTickle.newRequestTickle(context);
        imageLoader = new SimpleImageLoader(queue, BitmapImageCache.getInstance(null));
    }

    public static RequestTickle getTickle() {
        // Checks queue rather than tickle because init sets both together.
        if (queue != null) {
            return tickle;
        }
        else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

}
