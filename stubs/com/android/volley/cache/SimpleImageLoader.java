// Stand-in for VolleyPlus's SimpleImageLoader (VolleyPlus is not served here): volley 1.2.1's
// ImageLoader.
package com.android.volley.cache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class SimpleImageLoader extends ImageLoader {
    public SimpleImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
}
