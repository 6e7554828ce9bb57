/*
 * Loads images by URL through three tiers: an in-memory cache, a file cache, then an HTTP download
 * that writes into the file cache. loadImage answers a memory hit at once. Otherwise it queues an
 * ImageRequest on a five-thread pool, where ImageLoadTask decodes or downloads the bitmap, stores
 * it in memory and posts an ImageFadeTask to the handler for delivery. The handler binds to the
 * Looper of the thread that builds the loader, so construct it on the UI thread. The callback,
 * rounded, argsCallback and callbackArgs fields are shared state that the queued tasks read later.
 */
package com.belberen.videovaiokplayer.popupmanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.Jalvotec.Playersuper.StreamUtils;
import com.Jalvotec.Playersuper.FileCache;
import com.Jalvotec.Playersuper.MemoryCache;
import com.belberen.videovaiokplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches and displays downloaded images.
 */
public class PopupImageLoader {

    /**
     * Handed to argsCallback each time a non-null bitmap is delivered on the handler thread.
     */
    private Object[] callbackArgs;
    /**
     * When true, delivered bitmaps are shown with 25-pixel rounded corners.
     */
    private boolean rounded;
    private ArgsCallback argsCallback;
    private String currentUrl;


    public interface BitmapCallback {
        void onBitmapLoaded (Bitmap bitmap);
    }

    public interface ArgsCallback {
        void onArgsReady(Object[] args);
    }

    /**
     * Each loadImage call overwrites this, but a queued request copies it when built, so a later
     * call does not redirect an earlier request.
     */
    private BitmapCallback callback;


    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Read by isImageViewReused to tell whether a view still wants a request's URL; weak keys let
     * views be collected, and the synchronized wrapper allows reads from the worker threads.
     */
    private Map<ImageView, String> imageViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;
    Handler handler = new Handler(); // handler to display images in UI thread
    final int placeholderRes = R.drawable.thumbnail;

    private Context context;

    public PopupImageLoader(Context context) {
        fileCache = new FileCache(context);
        executor = Executors.newFixedThreadPool(5);
        this.context = context;
    }


    private Bitmap decodeFile(File f){
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image size; that stream is then spent, so a second one
            // is opened for the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            final int REQUIRED_SIZE=230;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves the size while both halves stay at least 230; e.g. 1000x800 becomes 500x400
            // at scale 2, then stops since 400/2 = 200 is below 230.
            while (true) {
                if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A file not yet cached raises FileNotFoundException, which is ignored, so a cache miss
        // and an undecodable file both end here as null.
        return null;
    }


    private Bitmap downloadBitmap(String url) {
        // Is the bitmap in our cache?
        File f = fileCache.getFile(url);
        Bitmap bitmap = decodeFile(f);
        if (bitmap != null) return bitmap;

        try {
            // Download the file thumbnail
            HttpURLConnection conn= (HttpURLConnection)new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            // Closed however the copy ends; disconnect also closes the input stream.
            try {
                StreamUtils.copyStream(is, os);
            } finally {
                os.close();
                conn.disconnect();
            }
            // Decoding from the saved file applies the same downsampling as a cache hit, so both
            // paths give equal sizes.
            bitmap = decodeFile(f);

            return bitmap;
        } catch (Throwable ex){
            ex.printStackTrace();
            // A download cut short is not kept in the file cache.
            f.delete();
            // Catching Throwable also covers OutOfMemoryError, which clears the memory cache to
            // free bitmaps before returning null.
            if(ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    private void queueImage(String url, ImageView imageView, View loadingView, View overlayView) {
        ImageRequest request = new ImageRequest(url, imageView, loadingView, overlayView);
        executor.submit(new ImageLoadTask(request, loadingView, overlayView));
    }

    /**
     * With a memory hit the callback runs at once on the calling thread. Otherwise it runs later
     * on the handler's thread, with null when the download fails.
     */
    public void loadImage(String url, BitmapCallback callback) {
        this.callback = callback;
        currentUrl = url;

        Bitmap bmp = memoryCache.get(url);
        if(bmp != null) {
           if (callback != null)  callback.onBitmapLoaded(bmp);
        } else
            queueImage(url, null, null, null);
    }


    class ImageLoadTask implements Runnable {
        ImageRequest request;
        View loadingView = null;
        View overlayView = null;

        ImageLoadTask(ImageRequest request, View loadingView, View overlayView) {
            this.request = request;
            this.loadingView = loadingView;
            this.overlayView = overlayView;
        }

        @Override
        public void run() {
            try {
                // With no view entry for the URL, isImageViewReused is true, so a request without
                // a callback is dropped here before any download.
                if (isImageViewReused(request) && request.callback == null) return;

                Bitmap bmp = downloadBitmap(request.url);
                // Failed downloads are not put in memory, so a later call for the same URL tries
                // again.
                if (bmp != null) memoryCache.put(request.url, bmp);

                // Checked again because the view may have asked for another URL while the download
                // ran.
                if (isImageViewReused(request) && request.callback == null) return;

                ImageFadeTask imageFadeTask = new ImageFadeTask(bmp, request, loadingView, overlayView);
                // The bitmap, possibly null, is delivered on the handler's thread, where views may
                // be touched.
                handler.post(imageFadeTask);
            } catch (Throwable th){
                th.printStackTrace();
            }
        }
    }

    class ImageFadeTask implements Animation.AnimationListener, Runnable {
        Bitmap bitmap;
        ImageRequest request;
        View loadingView = null;
        View overlayView = null;

        public ImageFadeTask(Bitmap bitmap, ImageRequest request, View loadingView, View overlayView) {
            this.bitmap = bitmap;
            this.request = request;
            this.loadingView = loadingView;
            this.overlayView = overlayView;
        }

        @Override
        public void run() {
            BitmapCallback callback = request.callback;
            // Repeats the staleness check, since the view can change again between the post and
            // this run.
            if(isImageViewReused(request) && callback == null) return;

            if (bitmap != null) {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.playerout);

                anim.setAnimationListener(this);
                anim.setDuration(800);

                // A rounded copy goes to the view even when a callback is set; without rounding,
                // the view is only set when there is no callback.
                if (rounded) request.imageView.setImageBitmap(roundCorners(bitmap));
                else if (callback == null) request.imageView.setImageBitmap(bitmap);

                // argsCallback fires before the bitmap callback, and only for a non-null bitmap.
                if (argsCallback != null) argsCallback.onArgsReady(callbackArgs);
                if (callback != null) callback.onBitmapLoaded(bitmap);

                if (loadingView != null) {
                    return;
                }

                if (callback == null) request.imageView.setImageResource(R.drawable.thumbnail);
            } else if (callback != null) callback.onBitmapLoaded(null);
        }

        /**
         * Draws an opaque rounded rectangle, then paints the original with SRC_IN so only pixels
         * inside it remain, leaving the corners outside the 25-pixel radius transparent; only the
         * paint color's full alpha matters, not its RGB.
         */
        private Bitmap roundCorners(Bitmap orig) {
            Bitmap output = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, orig.getWidth(), orig.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 25f;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(orig, rect, rect, paint);

            return output;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class ImageRequest {
        public String url;
        public ImageView imageView;
        View loadingView = null;
        View overlayView = null;
        /** The callback of the loadImage call that queued this request. */
        BitmapCallback callback = PopupImageLoader.this.callback;

        public ImageRequest(String url, ImageView imageView, View loadingView, View overlayView) {
            this.url = url;
            this.imageView = imageView;
            this.loadingView = loadingView;
            this.overlayView = overlayView;
        }
    }

    boolean isImageViewReused(ImageRequest imageRequest) {
        String tag = imageViewUrls.get(imageRequest.imageView);
        // True when no URL is recorded for the view or a different one is; e.g. a view mapped to
        // URL a gives true for a request of URL b.
        return tag == null || !tag.equals(imageRequest.url);
    }
}
