/*
 * Stores download tasks and their segments in one SQLite database, and caches one DownloadTask per
 * downloadId. Reads go through read, which builds a task from its row only the first time that id
 * is seen and afterwards returns the cached object. Later changes to the table therefore do not
 * reach an object that is already cached. Writes change the row; insert and delete also keep the
 * cache in step.
 */
package mathe.asdlibs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import mathe.asdlibs.database.columns.DownloadColumns;
import mathe.asdlibs.database.entities.DownloadTask;

/**
 * The tasks table, and the helper that owns the database. It hands out one DownloadTask object per
 * downloadId, so the list, the workers and the listeners all see the same instance.
 */
public class TaskStore extends SQLiteOpenHelper {
   /**
    * Cache of live task objects, filled by insert and read and cleared per id by delete.
    */
   private final SparseArray<DownloadTask> tasks = new SparseArray<>();

   public TaskStore(Context context) {
      super(context, "downloads.db", null, 1);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // downloadId is UNIQUE, which is why DownloadManager.create steps the id until find returns
      // null before inserting.
      db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, " + DownloadColumns.downloadIdColumn
            + " INTEGER UNIQUE, name TEXT, size INTEGER, state INTEGER, url TEXT, percent INTEGER, chunks INTEGER,"
            + " notify INTEGER, resumable INTEGER, save_address TEXT, image TEXT, save_address1 TEXT,"
            + " extension TEXT, priority INTEGER)");
      // Segment rows point to their task through task_id; AUTOINCREMENT keeps the sqlite_sequence
      // row that BlockStore.getFirstBlockId reads.
      db.execSQL("CREATE TABLE segments (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER,"
            + " begin INTEGER, end INTEGER, completed INTEGER)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   public synchronized void insert(DownloadTask task) {
      // The row id becomes task.id, but rows and the cache are keyed by downloadId.
      task.id = (int) getWritableDatabase().insert("tasks", null, task.toContentValues());
      tasks.put(task.getDownloadId(), task);
   }

   public synchronized void update(DownloadTask task) {
      getWritableDatabase().update("tasks", task.toContentValues(), DownloadColumns.downloadIdColumn + "=?",
            new String[]{String.valueOf(task.getDownloadId())});
   }

   public synchronized void delete(int downloadId) {
      getWritableDatabase().delete("tasks", DownloadColumns.downloadIdColumn + "=?", new String[]{String.valueOf(downloadId)});
      tasks.remove(downloadId);
   }

   public synchronized DownloadTask find(int downloadId) {
      List<DownloadTask> found = read(DownloadColumns.downloadIdColumn + "=?", new String[]{String.valueOf(downloadId)});
      return found.isEmpty() ? null : found.get(0);
   }

   public DownloadTask getTask(int downloadId) {
      return find(downloadId);
   }

   public synchronized List<DownloadTask> getAll() {
      return read(null, null);
   }

   private List<DownloadTask> read(String where, String[] args) {
      List<DownloadTask> list = new ArrayList<>();
      try (Cursor cursor = getReadableDatabase().query("tasks", null, where, args, null, null, "id")) {
         while (cursor.moveToNext()) {
            int downloadId = cursor.getInt(cursor.getColumnIndex(DownloadColumns.downloadIdColumn));
            // Once a task is cached it is not refreshed from the cursor, so its fields hold what
            // this process set, not what the row says.
            DownloadTask task = tasks.get(downloadId);
            if (task == null) {
               task = new DownloadTask();
               task.readFromCursor(cursor);
               tasks.put(downloadId, task);
            }
            list.add(task);
         }
      }
      return list;
   }
}
