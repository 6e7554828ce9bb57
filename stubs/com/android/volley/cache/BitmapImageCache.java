// Stand-in for VolleyPlus's BitmapImageCache (VolleyPlus is not served here): a bitmap cache for
// volley 1.2.1's ImageLoader. Nothing asks RequestManager's image loader for an image, so it keeps
// none.
package com.android.volley.cache;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;

import com.android.volley.toolbox.ImageLoader;

public class BitmapImageCache implements ImageLoader.ImageCache {
    public static BitmapImageCache getInstance(FragmentManager fragmentManager) {
        return new BitmapImageCache();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {}
}
