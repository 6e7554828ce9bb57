/*
 * Lists the device's videos from the MediaStore external video table and delivers them through the
 * callback machinery inherited from VimeoSearcher. startSearch checks the storage permission flag,
 * resets page to 0 and opens a fresh cursor with queryVideos. It then starts a LoadThread, which
 * turns every row from page onward into a VideoItem, closes the cursor and posts the list with
 * sendResults. The cursor, page and the videos list are shared across threads, so startSearch and
 * run both lock the loader instance.
 */
package com.belberen.videovaiokplayer.config;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.Jalvotec.Playersuper.YoutubeUtils;
import com.belberen.videovaiokplayer.MainActivity;
import com.belberen.videovaiokplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LocalVideoLoader extends VimeoSearcher {
    /**
     * Scratch index that readVideo sets again before every column read; it carries nothing between
     * calls.
     */
    private int columnIndex;
    int count;
    /**
     * Replaced by queryVideos and closed by LoadThread.run once every row has been read.
     */
    private Cursor cursor;
    /**
     * This constructor never sets the inherited context field; loaderContext is used for queries
     * and size formatting.
     */
    private Context loaderContext;
    String[] columns = new String[]{MediaStore.Video.Media.DATA, "video_id"};

    class LoadThread extends Thread {
        private JSONObject payload;

        LoadThread(JSONObject payload) {
            this.payload = payload;
        }


        /**
         * Looks each column up by name and moves back to the row before each read. The file path
         * serves as url and thumbnail and, with the "LO:" prefix, as both ids. A null or
         * non-numeric size or duration makes its parse throw, and a column missing from the
         * projection makes getColumnIndexOrThrow throw.
         */
        VideoItem readVideo(int position) {
            VideoItem local = new VideoItem();
            LocalVideoLoader.this.columnIndex = LocalVideoLoader.this.cursor.getColumnIndexOrThrow("_display_name");
            LocalVideoLoader.this.cursor.moveToPosition(position);
            local.title = LocalVideoLoader.this.cursor.getString(LocalVideoLoader.this.columnIndex);
            LocalVideoLoader.this.columnIndex = LocalVideoLoader.this.cursor.getColumnIndexOrThrow("_size");
            LocalVideoLoader.this.cursor.moveToPosition(position);
            local.stats = LocalVideoLoader.this.cursor.getString(LocalVideoLoader.this.columnIndex);
            local.stats = (Formatter.formatFileSize(LocalVideoLoader.this.loaderContext, Long.parseLong(local.stats)));
            LocalVideoLoader.this.columnIndex = LocalVideoLoader.this.cursor.getColumnIndexOrThrow("_data");
            LocalVideoLoader.this.cursor.moveToPosition(position);
            local.thumbnail = LocalVideoLoader.this.cursor.getString(LocalVideoLoader.this.columnIndex);

            local.videoId = ("LO:" + local.thumbnail);
            local.sourceId = ("LO:" + local.thumbnail);
            local.url = (local.thumbnail);
            LocalVideoLoader.this.columnIndex = LocalVideoLoader.this.cursor.getColumnIndexOrThrow("duration");
            LocalVideoLoader.this.cursor.moveToPosition(position);
            long duration = Integer.parseInt(LocalVideoLoader.this.cursor.getString(LocalVideoLoader.this.columnIndex));
            local.duration = (formatDuration(duration));
            // calendar was read once when the loader was built, so upload ages count from that
            // moment, not from the time of this load.
            Date date = LocalVideoLoader.this.calendar.getTime();
            LocalVideoLoader.this.columnIndex = LocalVideoLoader.this.cursor.getColumnIndexOrThrow("datetaken");
            LocalVideoLoader.this.cursor.moveToPosition(position);
            local.uploadDate = LocalVideoLoader.this.cursor.getString(LocalVideoLoader.this.columnIndex);
            local.uploadDate = (YoutubeUtils.formatRelativeMillis(local.uploadDate, date));
            LocalVideoLoader.this.columnIndex = LocalVideoLoader.this.cursor.getColumnIndexOrThrow("description");
            LocalVideoLoader.this.cursor.moveToPosition(position);
            local.description = (LocalVideoLoader.this.cursor.getString(LocalVideoLoader.this.columnIndex));
            LocalVideoLoader.this.cursor.getInt(LocalVideoLoader.this.cursor.getColumnIndexOrThrow("_id"));
            return local;
        }

        /**
         * Splits the milliseconds into whole hours, then the minutes and seconds left over. For
         * example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3,725 − 3,720 = 5 seconds,
         * printed as "01:02:05"; each field has at least two digits.
         */
        public String formatDuration(long millis) {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }

        public void run() {
            synchronized (LocalVideoLoader.this) { // one load at a time: loads share page and cursor
                LocalVideoLoader.this.videos = new ArrayList<VideoItem>(); // each load delivers only its own rows
                if (LocalVideoLoader.this.cursor.isClosed()) { // an earlier load read every row
                    LocalVideoLoader.this.sendResults(LocalVideoLoader.this.videos);
                    return;
                }
                // Each row read advances page, so afterwards page equals the row count. The cursor
                // shows no rows added later, so it is closed once read, and a later run reads none.
                for (int i = LocalVideoLoader.this.page; i < LocalVideoLoader.this.cursor.getCount(); i++) {
                    VideoItem video = readVideo(i);
                    LocalVideoLoader.this.videos.add(video);
                    LocalVideoLoader.this.page += 1;
                }
                LocalVideoLoader.this.cursor.close();
                LocalVideoLoader.this.sendResults(LocalVideoLoader.this.videos);
            }
        }
    }

    public LocalVideoLoader(Context context) {
        this.loaderContext = context;
    }

    /**
     * Closes any earlier cursor, then asks for all external videos with no filter, in the
     * provider's default order. The projection must hold every column that readVideo reads by
     * name, including datetaken and description.
     */
    private void queryVideos() {
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.Media.DESCRIPTION,
                MediaStore.Video.VideoColumns.DURATION,
                "datetaken", MediaStore.Video.Media.DATE_MODIFIED
        };
        if (this.cursor != null) this.cursor.close();
        this.cursor = this.loaderContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        this.count = this.cursor.getCount();
    }

    /**
     * Synchronized, so the page is reset, and the cursor a load reads replaced, only after a running
     * load has ended.
     */
    @Override
    public synchronized void startSearch(final String query) {

        // Without the permission no query runs, but an emptied list is still sent so the callback
        // hears back.
        if (!MainActivity.storagePermissionGranted) {

            this.videos.clear();
            sendResults(this.videos);
            return;
        }

        this.page = 0; // the first row to read
        queryVideos();
        // The query finishes on the calling thread before this thread starts, so run sees the new
        // cursor.
        LoadThread loadGroupTask = new LoadThread(null);
        loadGroupTask.start();

    }

    /**
     * Sends an empty list at once and starts a load. A load that follows a finished one finds the
     * cursor closed and sends another empty list. page is not advanced here, and the callback gets
     * no onComplete.
     */
    @Override
    public void loadNextPage(String query) {
        LoadThread loadGroupTask = new LoadThread(null);
        loadGroupTask.start();
        sendResults(new ArrayList<VideoItem>());
    }
}
