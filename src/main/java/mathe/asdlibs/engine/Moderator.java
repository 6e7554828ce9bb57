/*
 * Drives one run of a task. run first counts the bytes already in the segment files, then starts
 * one thread per unfinished segment and waits for all of them. It then either joins the segment
 * files into the saved file or records the error. Workers share soFar, the first-connection flag
 * and the error field. Progress is throttled and written to the task store. Each state change goes
 * through setState, which does nothing once cancel was called. Listener events are posted to the
 * main looper.
 */
package mathe.asdlibs.engine;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import mathe.asdlibs.database.BlockStore;
import mathe.asdlibs.database.entities.DownloadSegment;
import mathe.asdlibs.database.entities.DownloadTask;
import mathe.asdlibs.events.listeners.DownloadListener;
import mathe.asdlibs.events.listeners.ProgressListener;

/**
 * Fetches a task's unfinished segments in parallel, each appending to its own file, then joins
 * them into the saved file. States: 2 downloading, 4 segments done, 5 saved, 6 error.
 */
public class Moderator {
   private static final long REPORT_MS = 500;
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   private final DownloadTask task;
   private final List<DownloadSegment> segments;
   private final Connector connector;
   DownloadListener listener;
   /**
    * Bytes across all segment files, starting with what earlier runs left on disk and grown by
    * each worker's reads.
    */
   private final AtomicLong soFar = new AtomicLong();
   /**
    * Lets onConnected fire once per run, for whichever worker connects first.
    */
   private final AtomicBoolean connected = new AtomicBoolean();
   private volatile boolean cancelled;
   /**
    * A non-null error makes run store state 6 instead of 4; a merge failure is caught the same
    * way, since it is checked again after merge.
    */
   private volatile IOException error;
   private long lastReport;

   public Moderator(DownloadTask task, List<DownloadSegment> segments, Connector connector) {
      this.task = task;
      this.segments = segments;
      this.connector = connector;
      this.listener = task.listener;
   }

   /**
    * After this returns the task's stored state is no longer written.
    */
   synchronized void cancel() {
      cancelled = true;
   }

   public void run() {
      List<Thread> workers = new ArrayList<>();
      for (final DownloadSegment segment : segments) {
         soFar.addAndGet(BlockStore.segmentFile(task, segment).length());
         if (!segment.completed) {
            workers.add(new Thread() {
               @Override
               public void run() {
                  fetch(segment);
               }
            });
         }
      }
      // A task whose segments are all complete skips state 2 and onStarted and goes straight to
      // the merge.
      if (!workers.isEmpty() && setState(2)) {
         post(new Runnable() {
            @Override
            public void run() {
               listener.onStarted(task);
            }
         });
      }
      for (Thread worker : workers) {
         worker.start();
      }
      try {
         for (Thread worker : workers) {
            worker.join();
         }
      } catch (InterruptedException e) {
         // After an interrupt, later setState calls return false, so no merge or error state
         // follows.
         cancel();
      }
      if (error == null && setState(4)) {
         final long done = soFar.get();
         post(new Runnable() {
            @Override
            public void run() {
               if (listener instanceof ProgressListener) ((ProgressListener) listener).onDownloadFinished(task, done, task.size);
            }
         });
         merge();
      }
      if (error != null && setState(6)) {
         post(new Runnable() {
            @Override
            public void run() {
               listener.onError(task, error);
            }
         });
      }
   }

   private void merge() {
      new File(task.saveDirectory).mkdirs();
      byte[] buffer = new byte[8192];
      try (OutputStream out = new FileOutputStream(new File(task.saveDirectory, task.name))) {
         // Files are appended in list order, and getSegments sorts by id. launch inserted the
         // segments by ascending begin, so the bytes land in file order.
         for (DownloadSegment segment : segments) {
            try (InputStream in = new FileInputStream(BlockStore.segmentFile(task, segment))) {
               for (int n; (n = in.read(buffer)) != -1; ) {
                  out.write(buffer, 0, n);
               }
            }
         }
      } catch (IOException e) {
         error = e;
         return;
      }
      // Segment files and rows are dropped only after the saved file is fully written; on a merge
      // error they stay.
      connector.blockStore.deleteSegments(task, segments);
      // The size becomes the bytes actually joined, which also sets it for a task whose length was
      // unknown.
      task.size = soFar.get();
      task.percent = 100;
      if (setState(5)) {
         post(new Runnable() {
            @Override
            public void run() {
               listener.onCompleted(task);
               if (listener instanceof ProgressListener) ((ProgressListener) listener).onDownloadCompleted(task);
            }
         });
      }
   }

   private void fetch(DownloadSegment segment) {
      File file = BlockStore.segmentFile(task, segment);
      // Resumes where the segment file ends: begin 1000 with 200 bytes on disk asks from 1200.
      long from = segment.begin + file.length();
      // An open-ended segment (begin 0, end -1) gives 0 here.
      long length = segment.end - segment.begin + 1;
      try {
         // A segment that is already full skips the request but is still marked completed below.
         if (segment.end < 0 || from <= segment.end) {
            HttpURLConnection connection = connector.open(task, from, segment.end);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, true)) {
               if (connected.compareAndSet(false, true)) {
                  final long done = soFar.get();
                  post(new Runnable() {
                     @Override
                     public void run() {
                        listener.onConnected(task, done, task.size);
                     }
                  });
               }
               byte[] buffer = new byte[8192];
               // cancelled is checked before each read, so a pause ends the loop within one
               // buffer.
               for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                  out.write(buffer, 0, n);
                  report(soFar.addAndGet(n), file.length(), length);
               }
            } finally {
               connection.disconnect();
            }
         }
         // A cancelled segment stays incomplete in its row, so its remaining bytes are fetched on
         // a later launch.
         if (!cancelled) {
            segment.completed = true;
            connector.blockStore.update(segment);
            final long done = file.length();
            post(new Runnable() {
               @Override
               public void run() {
                  listener.onBlockCompleted(task, done, done);
               }
            });
         }
      } catch (IOException e) {
         // The error is recorded, not thrown; the other workers go on, and run reports it after
         // joining.
         error = e;
      }
   }

   private void report(final long done, final long blockDone, final long blockLength) {
      long now = System.nanoTime() / 1000000;
      synchronized (this) {
         // At most one report per REPORT_MS; the lock lets only one worker through per interval.
         if (cancelled || now - lastReport < REPORT_MS) {
            return;
         }
         lastReport = now;
         task.state = 2;
         if (task.size > 0) {
            // For example, 3,000,000 of 12,000,000 bytes gives 25; the long product avoids int
            // overflow.
            task.percent = (int) (done * 100 / task.size);
         }
         task.updateSpeed(done);
         // The write happens under the same lock as cancel, so once cancel returns, no progress
         // overwrites the stored state.
         connector.taskStore.update(task);
      }
      final double percent = task.size > 0 ? done * 100.0 / task.size : 0;
      post(new Runnable() {
         @Override
         public void run() {
            listener.onProgress(task, task.downloadId, percent, done, task.getSpeed());
            listener.onBlockProgress(task, blockDone, blockLength);
         }
      });
   }

   /**
    * Stores the state unless the task was paused or removed meanwhile.
    */
   private synchronized boolean setState(int state) {
      // Sharing the lock with cancel means that after pause cancels, this run cannot overwrite the
      // paused state that pause stores.
      if (cancelled) {
         return false;
      }
      task.state = state;
      connector.taskStore.update(task);
      return true;
   }

   private void post(Runnable event) {
      if (listener != null) {
         mainHandler.post(event);
      }
   }
}
