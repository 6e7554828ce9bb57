package mathe.asdlibs;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import mathe.asdlibs.database.FileDownloadHeader;
import mathe.asdlibs.database.entities.DownloadTask;
import mathe.asdlibs.events.listeners.ProgressListener;

/**
 * The download manager as the download service drives it: tasks made from a url and a save path,
 * all reporting to one listener.
 */
public class DownloadManager2 extends DownloadManager {
   private ProgressListener listener;

   public DownloadManager2(Context context, ProgressListener listener) {
      super(context);
      this.listener = listener;
      init(new File(this.context.getCacheDir(), "chunks").getPath(), Environment.DIRECTORY_DOWNLOADS, 4);
   }

   /**
    * For tasks enqueued from now on.
    */
   public void setListener(ProgressListener listener) {
      this.listener = listener;
   }

   /**
    * Resumes the stored paused tasks from the bytes already on disk.
    */
   public void start() {
      for (DownloadTask task : database.getAll()) {
         if (task.state == 3) {
            task.listener = listener;
            queue.add(task);
         }
      }
   }

   public void enqueue(String url, String savePath, int priority) {
      enqueue(url, savePath, priority, chunks, null);
   }

   /**
    * A relative savePath is taken under the save dir.
    */
   public void enqueue(String url, String savePath, int priority, int chunks, FileDownloadHeader header) {
      File file = new File(savePath);
      DownloadTask task = create(file.getName(), url, priority > 0, true, "", listener);
      if (file.getParent() != null) {
         task.saveDirectory = file.isAbsolute() ? file.getParent() : new File(saveDir, file.getParent()).getPath();
      }
      task.chunks = chunks;
      if (header != null) {
         header.addTo(task);
      }
      database.update(task);
      queue.add(task);
   }

   public long getSoFarBytes(int downloadId) {
      return getDownloadedSize(downloadId);
   }

   public long getTotalBytes(int downloadId) {
      DownloadTask task = database.find(downloadId);
      return task == null ? 0 : task.size;
   }

   public void remove(int downloadId) throws IOException {
      remove(downloadId, true);
   }
}
