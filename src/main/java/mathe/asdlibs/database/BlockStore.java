package mathe.asdlibs.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mathe.asdlibs.database.entities.DownloadSegment;
import mathe.asdlibs.database.entities.DownloadTask;

/**
 * The segments table: one row per byte range of a task, its file named by the row id.
 */
public class BlockStore {
   private final SQLiteOpenHelper helper;

   public BlockStore(SQLiteOpenHelper helper) {
      this.helper = helper;
   }

   public synchronized List<DownloadSegment> getSegments(int downloadId) {
      List<DownloadSegment> list = new ArrayList<>();
      try (Cursor cursor = helper.getReadableDatabase().query("segments", null, "task_id=?",
            new String[]{String.valueOf(downloadId)}, null, null, "id")) {
         while (cursor.moveToNext()) {
            DownloadSegment segment = new DownloadSegment(downloadId);
            segment.readFromCursor(cursor);
            list.add(segment);
         }
      }
      return list;
   }

   /**
    * The task's lowest segment id or, while it has none, the id the next segment will get.
    */
   public synchronized int getFirstBlockId(DownloadTask task) {
      try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COALESCE((SELECT MIN(id) FROM segments"
            + " WHERE task_id=?), (SELECT seq FROM sqlite_sequence WHERE name='segments') + 1, 1)",
            new String[]{String.valueOf(task.downloadId)})) {
         cursor.moveToFirst();
         return cursor.getInt(0);
      }
   }

   public synchronized void insert(DownloadSegment segment) {
      segment.id = (int) helper.getWritableDatabase().insert("segments", null, segment.toContentValues());
   }

   public synchronized void update(DownloadSegment segment) {
      helper.getWritableDatabase().update("segments", segment.toContentValues(), "id=?",
            new String[]{String.valueOf(segment.id)});
   }

   public synchronized void deleteBlock(int segmentId) {
      helper.getWritableDatabase().delete("segments", "id=?", new String[]{String.valueOf(segmentId)});
   }

   /**
    * A segment's file: named by its row id, in the task's segment folder.
    */
   public static File segmentFile(DownloadTask task, DownloadSegment segment) {
      return new File(task.chunkDir, String.valueOf(segment.id));
   }

   /**
    * Deletes each segment's file and row.
    */
   public void deleteSegments(DownloadTask task, List<DownloadSegment> segments) {
      for (DownloadSegment segment : segments) {
         segmentFile(task, segment).delete();
         deleteBlock(segment.id);
      }
   }
}
