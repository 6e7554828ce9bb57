package mathe.asdlibs;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.IOException;

import mathe.asdlibs.database.BlockStore;
import mathe.asdlibs.database.TaskStore;
import mathe.asdlibs.database.entities.DownloadSegment;
import mathe.asdlibs.database.entities.DownloadTask;
import mathe.asdlibs.engine.Connector;
import mathe.asdlibs.events.listeners.ProgressListener;
import mathe.asdlibs.mainWorker.TaskQueue;

/**
 * Segmented downloads kept in SQLite. Task states: -1 needs file info, 1 ready, 2 downloading,
 * 3 paused, 4 segments done, 5 saved, 6 error. Listeners hear from it on the main thread.
 */
public class DownloadManager {
   private static final int MAX_RUNNING = 3;
   protected final Context context;
   public TaskStore database;
   protected BlockStore blocks;
   protected Connector connector;
   protected TaskQueue queue;
   protected String chunkDir, saveDir;
   protected int chunks;

   public DownloadManager(Context context) {
      this.context = context.getApplicationContext();
      // DownloadTask.applyCookies syncs through CookieSyncManager.getInstance().
      CookieSyncManager.createInstance(this.context);
   }

   /**
    * Relative dirs are taken under external storage.
    */
   public void init(String chunkDir, String saveDir, int chunks) {
      this.chunkDir = dir(chunkDir);
      this.saveDir = dir(saveDir);
      this.chunks = chunks;
      database = new TaskStore(context);
      blocks = new BlockStore(database);
      connector = new Connector(database, blocks);
      queue = new TaskQueue(database, blocks, connector, MAX_RUNNING);
   }

   protected static String dir(String path) {
      File dir = new File(path);
      if (!dir.isAbsolute()) {
         dir = new File(Environment.getExternalStorageDirectory(), path);
      }
      dir.mkdirs();
      return dir.getPath();
   }

   /**
    * The id comes from the url; while a stored task holds it, the next one is taken, so each
    * listed task keeps its own.
    */
   public DownloadTask create(String fileName, String url, boolean priority, boolean notify, String extension,
                              ProgressListener listener) {
      DownloadTask task = new DownloadTask(0, fileName, url, -1, chunks, chunkDir, saveDir, priority, extension, listener);
      task.notify = notify;
      while (database.find(task.getDownloadId()) != null) {
         task.downloadId++;
      }
      database.insert(task);
      return task;
   }

   public void start(DownloadTask task) throws IOException {
      if (!new File(task.chunkDir).isDirectory()) {
         throw new IOException("No folder " + task.chunkDir);
      }
      queue.add(task);
   }

   /**
    * Stops a queued or running task and stores it as paused. False if it was paused or saved.
    */
   public boolean pause(int downloadId) {
      final DownloadTask task = database.find(downloadId);
      if (task == null || task.state == 3 || task.state == 5) {
         return false;
      }
      queue.remove(downloadId);
      connector.stop(downloadId);
      task.state = 3;
      database.update(task);
      final long done = getDownloadedSize(downloadId);
      if (task.listener instanceof ProgressListener) {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               ((ProgressListener) task.listener).onPaused(task, done, task.size);
            }
         });
      }
      return true;
   }

   public DownloadTask resume(int downloadId, ProgressListener listener) throws IOException {
      DownloadTask task = database.find(downloadId);
      task.listener = listener;
      start(task);
      return task;
   }

   /**
    * Stops the task and drops it; its downloaded segments go too if deleteSegments. The saved file
    * stays: a caller that wants it gone deletes it (SegmentFiles.deleteFile).
    */
   public void remove(int downloadId, boolean deleteSegments) {
      DownloadTask task = database.find(downloadId);
      if (task == null) {
         return;
      }
      queue.remove(downloadId);
      connector.stop(downloadId);
      if (deleteSegments) {
         blocks.deleteSegments(task, blocks.getSegments(downloadId));
      }
      database.delete(downloadId);
   }

   /**
    * 0 for an unknown task.
    */
   public int getStatus(int downloadId) {
      DownloadTask task = database.find(downloadId);
      return task == null ? 0 : task.state;
   }

   public long getDownloadedSize(int downloadId) {
      DownloadTask task = database.find(downloadId);
      if (task == null) {
         return 0;
      }
      if (task.state == 5) {
         return new File(task.saveDirectory, task.name).length();
      }
      long size = 0;
      for (DownloadSegment segment : blocks.getSegments(downloadId)) {
         size += BlockStore.segmentFile(task, segment).length();
      }
      return size;
   }
}
