/*
 * Stand-in for Android's MediaStore provider (the "media" authority), which a device has and
 * Robolectric lacks. It answers a query on MediaStore.Video.Media.EXTERNAL_CONTENT_URI, as
 * config.LocalVideoLoader makes it, with one row for each video file under the external storage
 * folder (Environment.getExternalStorageDirectory()), read from the file itself: path, name, size,
 * dates, and the length that an MP4's movie header (moov/mvhd) gives. It is no part of the app; the
 * start and tests register it with Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "_size", "date_added",
            "description", "duration", "datetaken", "date_modified"};
    private static final int MOOV = 0x6d6f6f76, MVHD = 0x6d766864;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only external videos are known; rows come in path order. Selection and sort order are not read.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().equals("/external/video/media")) {
            return null;
        }
        List<File> videos = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), videos);
        Collections.sort(videos);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (File file : videos) {
            long created;
            try {
                created = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
            } catch (IOException e) {
                created = file.lastModified();
            }
            cursor.newRow().add("_id", cursor.getCount()).add("_data", file.getPath())
                    .add("_display_name", file.getName()).add("_size", file.length())
                    .add("date_added", created / 1000).add("duration", duration(file))
                    .add("datetaken", file.lastModified()).add("date_modified", file.lastModified() / 1000);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> videos) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                collect(file, videos);
            } else if (file.getName().toLowerCase().matches(".+\\.(mp4|m4v|3gp|mkv|webm)")) {
                videos.add(file);
            }
        }
    }

    /**
     * The length in ms from the movie header of an MP4 (or 3GP) file; 0 when there is none.
     */
    static long duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            while (in.getFilePointer() + 8 <= in.length()) {
                long start = in.getFilePointer();
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                if (type == MVHD) {
                    boolean wide = in.readInt() >>> 24 == 1;
                    in.skipBytes(wide ? 16 : 8);
                    long scale = in.readInt() & 0xffffffffL;
                    long length = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? 0 : length * 1000 / scale;
                }
                if (size < 8) {
                    break;
                }
                if (type != MOOV) {
                    in.seek(start + size);
                }
            }
        } catch (IOException e) {
            // not a readable MP4: no length
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
