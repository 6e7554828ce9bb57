/*
 * Represents one download job: its URL, size, progress, chunk and save folders, request headers
 * and a running speed estimate. A task moves between a database row (toContentValues and
 * readFromCursor), a transfer model (the constructor and copyFrom) and a Parcel. The download
 * identifier is derived lazily from the URL and a generated file name, then cached;
 * toContentValues and toString can both trigger that derivation. Before a connection is opened,
 * applyHeaders adds cookies for the URL and any headers collected through addHeader. Callers feed
 * updateSpeed the amount finished so far and read the result through getSpeed.
 */
package mathe.asdlibs.database.entities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.net.HttpURLConnection;

import mathe.asdlibs.database.FileDownloadHeader;
import mathe.asdlibs.mainWorker.FileDownloadTransferModel;
import mathe.asdlibs.database.columns.DownloadColumns;
import mathe.asdlibs.events.listeners.DownloadListener;
import mathe.asdlibs.storage.files.SegmentFiles;

public class DownloadTask {
    /**
     * Rebuilds tasks through the protected Parcel constructor below.
     */
    public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
    public int id;
    public int downloadId;
    public String name;
    public long size;
    public int state;
    public String url;
    public int percent;
    public int chunks;
    public boolean notify, resumable;
    public String chunkDir;
    public String image;
    public String saveDirectory;
    public String extension;
    public boolean priority;
    public DownloadListener listener;
    public String description;
    public Bitmap bitmap;
    /**
     * Guards the one-time creation of the header in ensureHeader.
     */
    private final Object lock;
    private Object tag;
    private SparseArray<Object> sparseExtras;
    private FileDownloadHeader header;
    // for calculate the speed.
    private int speed;
    private long startTimeMs;
    private long lastBytes;
    private long lastTimeMs;
    /**
     * Minimum gap in milliseconds between speed recalculations; zero or less turns updateSpeed
     * into a no-op.
     */
    private long speedIntervalMs = 1000;
    private long endTimeMs;
    private volatile boolean ready;

    /**
     * Notify and resumable start true and the extension is "mp4"; a zero downloadId is derived
     * later by getDownloadId.
     */
    public DownloadTask() {
        description = "";
        lock = new Object();
        ready = false;
        id = 0;
        downloadId = 0;
        name = "";
        size = 0;
        state = 0;
        url = "";
        percent = 0;
        chunks = 0;
        notify = true;
        resumable = true;
        chunkDir = "";
        image = "";
        saveDirectory = "";
        extension = "mp4";
        priority = false;
    }

    /**
     * The id starts at zero, so toContentValues leaves it out until one is read from the database.
     */
    public DownloadTask(long size, String name, String url, int state,
                        int chunks, String chunkDir, String saveDirectory, boolean priority, String extension, DownloadListener listener) {
        description = "";
        lock = new Object();
        ready = false;
        this.id = 0;
        this.name = name;
        this.size = size;
        this.state = state;
        this.url = url;
        this.percent = 0;
        this.chunks = chunks;
        this.notify = true;
        this.resumable = true;
        this.chunkDir = chunkDir;
        this.image = "";
        this.saveDirectory = saveDirectory;
        this.extension = extension;
        this.priority = priority;
        this.listener = listener;
    }

    /**
     * Takes only the persisted fields from the model; downloadId, listener, tag and header stay
     * unset, and downloadId is derived later on demand.
     */
    public DownloadTask(FileDownloadTransferModel model) {
        description = "";
        lock = new Object();
        ready = false;
        this.id = model.id;
        this.name = model.name;
        this.size = model.size;
        this.state = model.state;
        this.url = model.url;
        this.percent = model.percent;
        this.chunks = model.chunks;
        this.notify = model.notify;
        this.resumable = model.resumable;
        this.chunkDir = model.chunkDir;
        this.image = model.image;
        this.saveDirectory = model.saveDirectory;
        this.extension = model.extension;
        this.priority = model.priority;
    }

    /**
     * Fields are read in a fixed order, so whatever writes the parcel must write them in exactly
     * this order and with matching types.
     */
    protected DownloadTask(Parcel in) {
        description = "";
        lock = new Object();
        ready = false;
        this.saveDirectory = in.readString();
        this.image = in.readString();
        this.listener = (DownloadListener) in.readValue(DownloadListener.class.getClassLoader());
        this.id = in.readInt();
        this.name = in.readString();
        this.size = in.readLong();
        this.state = in.readInt();
        this.url = in.readString();
        this.percent = in.readInt();
        this.chunks = in.readInt();
        this.notify = in.readByte() != 0;
        this.resumable = in.readByte() != 0;
        this.chunkDir = in.readString();
        this.extension = in.readString();
        this.priority = in.readByte() != 0;
        // Tag and sparse extras are read with Object's class loader, so their contents must be
        // types that loader can resolve.
        this.tag = in.readValue(Object.class.getClassLoader());
        this.sparseExtras = in.readSparseArray(Object.class.getClassLoader());
        this.header = in.readParcelable(FileDownloadHeader.class.getClassLoader());
        this.downloadId = in.readInt();
        this.speed = in.readInt();
        this.startTimeMs = in.readLong();
        this.lastBytes = in.readLong();
        this.lastTimeMs = in.readLong();
        this.speedIntervalMs = in.readLong();
        this.endTimeMs = in.readLong();
        this.ready = in.readByte() != 0;
    }

    /**
     * The outer check skips the lock once a header exists; the inner check stops two threads that
     * both passed the first test from each creating one.
     */
    private void ensureHeader() {
        if (header == null) {
            synchronized (lock) {
                if (header == null) {
                    header = new FileDownloadHeader();
                }
            }
        }
    }

    /**
     * Builds the row written to the database, using the same column names that readFromCursor
     * reads back.
     */
    public ContentValues toContentValues() {
        ContentValues data = new ContentValues();
        if (id != 0) {
            data.put("id", id);
        }
        // Side effect: fills in downloadId from the URL when it is still zero, so the stored row
        // carries the derived value; if the URL or generated name is empty it stays zero.
        if (downloadId == 0) {
            getDownloadId();
        }
        data.put(DownloadColumns.downloadIdColumn, downloadId);
        data.put("name", name);
        data.put("size", size);
        data.put("state", state);
        data.put("url", url);
        data.put("percent", percent);
        data.put("chunks", chunks);
        data.put("notify", notify);
        data.put("resumable", resumable);
        // chunkDir is stored under "save_address" and saveDirectory under "save_address1";
        // readFromCursor uses the same pairing.
        data.put("save_address", chunkDir);
        data.put("image", image);
        data.put("save_address1", saveDirectory);
        data.put("extension", extension);
        data.put("priority", priority);
        return data;
    }

    /**
     * Returns null for a null or empty URL instead of asking SegmentFiles for a name.
     */
    public String buildFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return SegmentFiles.generateFileName(url);
    }

    public DownloadTask setTag(final Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Creates the header on the first call and returns this so calls can be chained.
     */
    public DownloadTask addHeader(final String name, final String value) {
        ensureHeader();
        header.add(name, value);
        return this;
    }

    /**
     * downloadId, listener, tag, header and speed state are left as they are.
     */
    public DownloadTask copyFrom(FileDownloadTransferModel model) {
        // Returns this so the call can be chained after a lookup.
        this.id = model.id;
        this.name = model.name;
        this.size = model.size;
        this.state = model.state;
        this.url = model.url;
        this.percent = model.percent;
        this.chunks = model.chunks;
        this.notify = model.notify;
        this.resumable = model.resumable;
        this.chunkDir = model.chunkDir;
        this.image = model.image;
        this.saveDirectory = model.saveDirectory;
        this.extension = model.extension;
        this.priority = model.priority;
        return this;
    }

    /**
     * Keeps a baseline of bytes and time, and recomputes speed as the change in finished divided
     * by elapsed milliseconds.
     */
    public void updateSpeed(final long finished) {
        if (speedIntervalMs <= 0) {
            return;
        }
        // The first call only records a baseline, since there is no earlier time to measure
        // against.
        boolean shouldUpdate = lastTimeMs == 0;

        if (!shouldUpdate) {
            final long now = SystemClock.uptimeMillis();
            long downloadInterval = now - lastTimeMs;
            // Recompute once the interval has passed, or at once if no speed exists yet and some
            // time has elapsed, so an estimate appears before the first full interval.
            shouldUpdate = downloadInterval >= speedIntervalMs
                    || // time to update.
                    speed == 0
                    && downloadInterval > 0;// the first time to update
            // speed, just download
            // some bytes.
            if (shouldUpdate) {
                // Example: lastBytes 20000, finished 50000, downloadInterval 1000 gives 30000 /
                // 1000 = 30 per millisecond; integer division drops any remainder.
                speed = (int) ((finished - lastBytes) / downloadInterval);
                // A finished value lower than lastBytes would give a negative rate, so it is
                // clamped to zero.
                speed = Math.max(0, speed);
            }
        }
        // The baseline moves only on the first call or after a recompute, so calls between updates
        // build toward the next interval.
        if (shouldUpdate) {
            lastBytes = finished;
            lastTimeMs = SystemClock.uptimeMillis();
        }
    }

    /**
     * The path joins this task's saveDirectory with the name of the task passed in, and the
     * chooser offers apps that accept a video stream.
     */
    public void share(Context context, DownloadTask info) {
        File media = new File(saveDirectory + "/" + info.name);
        // FileProvider needs an authority; here it is the package name plus ".files", which must
        // match a provider the app declares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", media);
        // The chosen app is granted read permission on the URI, without which it could not open
        // the file.
        Intent shareIntent = new Intent(Intent.ACTION_SEND, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(uri, "video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, "Share video using"));
    }

    /**
     * Column names mirror toContentValues; the booleans are stored as integers and read back as
     * true when above zero.
     */
    public void readFromCursor(Cursor cursor) {
        Log.d("dd", cursor.toString());
        id = cursor.getInt(cursor.getColumnIndex("id"));
        downloadId = cursor.getInt(cursor.getColumnIndex(DownloadColumns.downloadIdColumn));
        name = cursor.getString(cursor.getColumnIndex("name"));
        size = cursor.getLong(cursor.getColumnIndex("size"));
        state = cursor.getInt(cursor.getColumnIndex("state"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        percent = cursor.getInt(cursor.getColumnIndex("percent"));
        chunks = cursor.getInt(cursor.getColumnIndex("chunks"));
        notify = cursor.getInt(cursor.getColumnIndex("notify")) > 0;
        resumable = cursor.getInt(cursor.getColumnIndex("resumable")) > 0;
        chunkDir = cursor.getString(cursor.getColumnIndex("save_address"));
        image = cursor.getString(cursor.getColumnIndex("image"));
        saveDirectory = cursor.getString(cursor.getColumnIndex("save_address1"));
        extension = cursor.getString(cursor.getColumnIndex("extension"));
        priority = cursor.getInt(cursor.getColumnIndex("priority")) > 0;
    }

    /**
     * Reads the WebView cookies for this task's URL, records them as a Cookie header, and sets
     * them on the connection.
     */
    public void applyCookies(HttpURLConnection urlConn) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Pushes pending cookie changes through the sync manager before the lookup below.
        CookieSyncManager.getInstance().sync();

        String cookie = cookieManager.getCookie(url);

        if (cookie == null) {
            cookie = CookieManager.getInstance().getCookie(url);
        }
        if (cookie != null) {
            addHeader("Cookie", cookie);
        }

        urlConn.setRequestProperty("Cookie", cookie);
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Cookies are handled first, so the Cookie header added by applyCookies is part of the set
     * that the header object then applies.
     */
    public void applyHeaders(HttpURLConnection urlConn) {
        applyCookies(urlConn);
        if (header != null) {
            header.apply(urlConn);
        }
    }

    /**
     * Returns the cached id, or derives it from the URL and the generated file name and caches it;
     * returns zero without caching when either is empty.
     */
    public int getDownloadId() {
        if (downloadId != 0) {
            return downloadId;
        }
        String filename = buildFileName(url);
        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(url)) {
            return 0;
        }
        // Math.abs turns a negative generated value into a positive id.
        downloadId = Math.abs(SegmentFiles.generateId(url, filename));
        return downloadId;
    }

    public int getState() {
        return state;
    }

    public long getSize() {
        return size;
    }

    /**
     * Estimates the bytes done from percent: size 2000000 at percent 45 gives 2000000 × 0.45 =
     * 900000; dividing by 100.0 keeps the fraction that integer division would lose.
     */
    public long getDownloaded() {
        return (long) (size * (percent / 100.0));
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        // Goes through getDownloadId, so printing a task can also set its downloadId.
        return String.format("%d@%s", getDownloadId(), super.toString());
    }


}
