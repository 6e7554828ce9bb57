package mathe.asdlibs.engine;

import android.util.SparseArray;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import mathe.asdlibs.database.BlockStore;
import mathe.asdlibs.database.TaskStore;
import mathe.asdlibs.database.entities.DownloadSegment;
import mathe.asdlibs.database.entities.DownloadTask;
import mathe.asdlibs.events.listeners.DownloadListener;

/**
 * Splits a task into segments, runs its Moderator and opens the connections of its workers.
 */
public class Connector {
   final TaskStore taskStore;
   final BlockStore blockStore;
   private final SparseArray<Moderator> running = new SparseArray<>();

   public Connector(TaskStore taskStore, BlockStore blockStore) {
      this.taskStore = taskStore;
      this.blockStore = blockStore;
   }

   /**
    * Runs on the task's thread until the task ends. A second launch of the same task waits for the
    * first to stop.
    */
   public void launch(DownloadTask task, DownloadListener listener) {
      synchronized (task) {
         List<DownloadSegment> segments = blockStore.getSegments(task.downloadId);
         if (segments.isEmpty()) {
            // A task of unknown length gets one open-ended segment (end below 0).
            int count = task.size > 0 && task.resumable ? Math.max(1, task.chunks) : 1;
            long part = task.size / count;
            for (int i = 0; i < count; i++) {
               DownloadSegment segment = new DownloadSegment(task.downloadId);
               segment.begin = i * part;
               segment.end = i == count - 1 ? task.size - 1 : (i + 1) * part - 1;
               blockStore.insert(segment);
               segments.add(segment);
            }
         }
         Moderator moderator = new Moderator(task, segments, this);
         moderator.listener = listener;
         synchronized (running) {
            running.put(task.downloadId, moderator);
         }
         moderator.run();
         synchronized (running) {
            running.remove(task.downloadId);
         }
      }
   }

   public void stop(int downloadId) {
      synchronized (running) {
         Moderator moderator = running.get(downloadId);
         if (moderator != null) {
            moderator.cancel();
         }
      }
   }

   /**
    * Asks for bytes from..end of the task's url (end below 0: to the end), and fails unless the
    * server sends just those.
    */
   HttpURLConnection open(DownloadTask task, long from, long end) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
      task.applyHeaders(connection);
      boolean ranged = from > 0 || end >= 0 && end < task.size - 1;
      if (ranged) {
         connection.setRequestProperty("Range", "bytes=" + from + "-" + (end >= 0 ? end : ""));
      }
      int code = connection.getResponseCode();
      if (code != (ranged ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK)) {
         connection.disconnect();
         throw new IOException("HTTP " + code + " for " + task.url);
      }
      return connection;
   }
}
