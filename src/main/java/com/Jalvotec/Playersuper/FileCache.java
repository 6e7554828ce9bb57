package com.Jalvotec.Playersuper;

import android.content.Context;

import java.io.File;

/**
 * Files for downloaded images in the app's cache folder, one per URL.
 */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    /**
     * The file may not exist yet; the name is the URL's hash code.
     */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
