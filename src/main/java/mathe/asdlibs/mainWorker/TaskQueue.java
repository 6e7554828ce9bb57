package mathe.asdlibs.mainWorker;

import java.util.HashMap;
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

   public void startPendingTasks(){
      if(pendingTasks == null) return;
      // Starts tasks in queue order until the queue empties, pause is set, or the running count
      // exceeds maxConcurrent. The check comes before each start, so the count can reach
      // maxConcurrent + 1.
      while(pendingTasks.size() > 0 && !paused){
         if(maxConcurrent < runningThreads.size()) break;
         // the started task is removed, so the next one is always at the head
         DownloadTask task =  pendingTasks.get(0);
         Thread thread = new FileDownloadThread(taskStore, blockStore, connector,task.taskInfo, task);
         // Keyed by downloadId, so onTaskFinished must be given that same id.
         runningThreads.put(task.downloadId, thread);
         pendingTasks.remove(0);
         thread.start();
      }
   }

   /**
    * Frees the slot first so the refill sees the lower running count.
    */
   public void onTaskFinished(int taskId){
      runningThreads.remove(taskId);
      startPendingTasks();
   }


}
