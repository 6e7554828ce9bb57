package mathe.asdlibs.mainWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mathe.asdlibs.engine.Connector;
import mathe.asdlibs.database.BlockStore;
import mathe.asdlibs.database.TaskStore;
import mathe.asdlibs.database.entities.DownloadTask;

public class TaskQueue {
   private boolean paused;
   private int maxConcurrent;
   private TaskStore taskStore;
   private BlockStore blockStore;
   private Connector connector;
   private List<DownloadTask> pendingTasks;
   private HashMap<Integer, Thread> runningThreads;

   public TaskQueue(TaskStore taskStore, BlockStore blockStore, Connector connector, int maxConcurrent) {
      this.taskStore = taskStore;
      this.blockStore = blockStore;
      this.connector = connector;
      this.maxConcurrent = maxConcurrent;
      pendingTasks = new ArrayList<>();
      runningThreads = new HashMap<>();
   }

   public synchronized void add(DownloadTask task) {
      if (!pendingTasks.contains(task)) pendingTasks.add(task);
      startPendingTasks();
   }

   public synchronized void remove(int taskId) {
      for (Iterator<DownloadTask> it = pendingTasks.iterator(); it.hasNext(); ) {
         if (it.next().downloadId == taskId) it.remove();
      }
   }

   public synchronized void startPendingTasks(){
      if(pendingTasks == null) return;
      // Starts tasks in queue order until the queue empties, pause is set, or the running count
      // reaches maxConcurrent.
      while(pendingTasks.size() > 0 && !paused){
         if(maxConcurrent <= runningThreads.size()) break;
         // the started task is removed, so the next one is always at the head
         DownloadTask task =  pendingTasks.get(0);
         final int id = task.downloadId;
         Thread thread = new FileDownloadThread(taskStore, blockStore, connector,task.listener, task) {
            @Override
            public void run() {
               try {
                  super.run();
               } finally {
                  // A thread whose slot went to a later start of the same task leaves that slot.
                  synchronized (TaskQueue.this) {
                     if (runningThreads.get(id) == this) onTaskFinished(id);
                  }
               }
            }
         };
         // Keyed by downloadId, so onTaskFinished must be given that same id.
         runningThreads.put(task.downloadId, thread);
         pendingTasks.remove(0);
         thread.start();
      }
   }

   /**
    * Frees the slot first so the refill sees the lower running count.
    */
   public synchronized void onTaskFinished(int taskId){
      runningThreads.remove(taskId);
      startPendingTasks();
   }


}
