// Stand-in for VolleyPlus's BitmapImageCache (VolleyPlus is not served here): a memory cache of
// bitmaps for volley 1.2.1's ImageLoader, using up to an eighth of the heap.
package com.android.volley.cache;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapImageCache implements ImageLoader.ImageCache {
    private static BitmapImageCache instance;

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /** One cache for the process, so it outlives any screen; fragmentManager is not needed for that. */
    public static synchronized BitmapImageCache getInstance(FragmentManager fragmentManager) {
        if (instance == null) {
            instance = new BitmapImageCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
