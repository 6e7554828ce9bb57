/*
 * Runs one download task on its own thread and picks the work from the task's state. A task in
 * state -1 is first probed over HTTP for its content length and URL extension. It is then split
 * into blocks, saved as state 1, and falls through to the same launch as states 1 and 3, which
 * hands it to the connector with the listener. State 4 instead runs a Moderator over the task's
 * stored segments, and any other state does nothing. The task object is changed in place and
 * written back through the task store, and segment files and block rows are removed where needed.
 */
package mathe.asdlibs.mainWorker;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mathe.asdlibs.storage.files.SegmentFiles;
import mathe.asdlibs.engine.Connector;
import mathe.asdlibs.engine.Moderator;
import mathe.asdlibs.events.listeners.DownloadListener;
import mathe.asdlibs.database.BlockStore;
import mathe.asdlibs.database.TaskStore;
import mathe.asdlibs.database.entities.DownloadSegment;
import mathe.asdlibs.database.entities.DownloadTask;

public class FileDownloadThread extends Thread {
   private final TaskStore    taskStore;
   private final BlockStore   blockStore;
   private final Connector    connector;
   private final DownloadListener listener;
   private final DownloadTask task;
   /**
    * One MiB in bytes, the step that splitIntoBlocks compares the task size against.
    */
   private final long         chunkSize       = 1048576;
   private HttpURLConnection connection = null;

   public FileDownloadThread(TaskStore taskStore, BlockStore blockStore, Connector connector, DownloadListener listener, DownloadTask task) {
      this.taskStore = taskStore;
      this.blockStore = blockStore;
      this.connector = connector;
      this.listener = listener;
      this.task = task;
   }


   /**
    * Deletes segment files named by consecutive integers from start through start + chunks - 1,
    * using the task's current chunk count; for example, start 7 with 4 chunks deletes files 7, 8,
    * 9 and 10.
    */
   private void deleteBlockRange(int start, DownloadTask task) {
      int end = task.chunks + start;
      for (int i = start; i < end; i++) {
         SegmentFiles.deleteSegment(task.chunkDir, String.valueOf(i));
      }
   }

   /**
    * Returns false when the URL is malformed or opening the connection throws; otherwise it
    * records size and extension on the task and returns true.
    */
   private boolean readFileInfo(DownloadTask task) {
      try {
         connection = (HttpURLConnection) new URL(task.url).openConnection();
         task.applyHeaders(connection);
         if (connection == null) {
            Log.d("Exception", "openConnection");
            return false;
         }
      } catch (MalformedURLException e) {
         e.printStackTrace();
         Log.d("Exception", "urlInvalid");
         return false;
      } catch (IOException e) {
         e.printStackTrace();
         Log.d("Exception", "openConnection");
         return false;
      }
      if (connection == null) {
         Log.d("Exception", "connectionError");
         return false;
      } else {
         // getContentLength makes the request and gives -1 when the length is unknown or above
         // Integer.MAX_VALUE, which splitIntoBlocks then treats as an unknown size.
         task.size = connection.getContentLength();
         task.extension = MimeTypeMap.getFileExtensionFromUrl(task.url);
         connection.disconnect();
         return true;
      }
   }


   /**
    * An unknown size (0 or -1) gives one non-resumable block. Any other size keeps the largest
    * 2*i, with i up to half the old chunks, where size exceeds i MiB. For example, chunks 8 and
    * size 2.5 MiB gives 4, and 1 MiB or less stays 1.
    */
   private void splitIntoBlocks(DownloadTask task) {
      if (task.size <= 0) {
         task.resumable = false;
         task.chunks = 1;
      } else {
         task.resumable = true;
         int half = task.chunks / 2;
         task.chunks = 1;
         for (int i = 1; i <= half; i++) {
            if (task.size > chunkSize * i)
               task.chunks = (2 * i);
         }
      }
      // The cleanup runs after chunks is recomputed, so the range covers the new block count from
      // the block store's first id; storing state 1 lets a later run skip the probe.
      deleteBlockRange(blockStore.getFirstBlockId(task), task);
      task.state = 1;

      taskStore.update(task);
   }

   /**
    * Removes both the segment file and the block row for each segment stored under the task's
    * download id.
    */
   private void deleteAllBlocks(DownloadTask task) {

      for(DownloadSegment s: blockStore.getSegments(task.downloadId)) {
         SegmentFiles.removeSegment(task.chunkDir, String.valueOf(s.id));
         blockStore.deleteBlock(s.id);
      }
   }

   private void clearBlockRange(DownloadTask task) {
      deleteBlockRange(blockStore.getFirstBlockId(task), task);
   }

   @Override
   public void run() {
      switch (task.state) {
         case -1:
            // On a failed probe the thread ends with the task still in state -1.
            if (!readFileInfo(task)) return;
            try {
               splitIntoBlocks(task);
            } catch (Exception e) {

            }
            // a freshly connected task goes on like a connected one
         case 1:
         case 3:
            // A non-resumable task discards every stored segment and its files before launch, so
            // no earlier partial data is reused.
            if (!task.resumable) {
               deleteAllBlocks(task);
               clearBlockRange(task);
            }
            Log.d("--------", "moderator start");
            connector.launch(task, listener);
            break;

         case 4:
            // Unlike the launch path, the Moderator runs here on this thread, which lives until it
            // returns.
            new Moderator(task, blockStore.getSegments(task.downloadId), connector).run();
            break;
      }
   }

}
