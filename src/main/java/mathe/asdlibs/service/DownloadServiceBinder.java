/*
 * Serves the download service contract by delegating to a DownloadManager2 and relaying the
 * manager's listener events to every registered remote TransferCallback. Construction picks one of
 * two ProgressListeners and passes it to the manager: a plain relay by default, or a TaskListener
 * subclass that also drives notifications. setLegacyMode rebuilds the listener and swaps it into
 * the manager. Every relayed event builds a new FileDownloadTransferModel from the task for each
 * callback, inside a beginBroadcast/finishBroadcast pair. Start commands and start() both call
 * manager.start(), and shutdown pauses unfinished tasks and kills the callback list.
 */
package mathe.asdlibs.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

import mathe.asdlibs.DownloadManager2;
import mathe.asdlibs.notification.CallbackSet;
import mathe.asdlibs.notification.NotificationBuilder;
import mathe.asdlibs.notification.NotificationInfo;
import mathe.asdlibs.notification.TaskListener;
import mathe.asdlibs.events.listeners.ProgressListener;
import mathe.asdlibs.database.DownloadServiceContract;
import mathe.asdlibs.database.FileDownloadHeader;
import mathe.asdlibs.mainWorker.FileDownloadTransferModel;
import mathe.asdlibs.database.TransferCallback;
import mathe.asdlibs.database.entities.DownloadTask;

public class DownloadServiceBinder extends DownloadServiceContract.ServiceStub implements ServiceController {
   /**
    * Initialized before the constructor body runs, so construction always takes the
    * default-listener branch.
    */
   private boolean legacyMode = false;
   private final DownloadManager2 manager;
   private Context context;
   private ProgressListener listener;
   private TransferCallback callback;
   /**
    * Holds remote callbacks and drops those whose process dies; every beginBroadcast must be
    * matched by finishBroadcast before the next one starts.
    */
   private final RemoteCallbackList<TransferCallback> callbacks = new RemoteCallbackList<TransferCallback>();
   /**
    * Shared with the legacy TaskListener, which receives it each time that listener is rebuilt.
    */
   private CallbackSet<NotificationBuilder> notifications;

   DownloadServiceBinder(Context context) {
      this.context = context;
      notifications = new CallbackSet<>();
      if (!legacyMode) {
         initDefaultListener();
      } else {
         initDemoListener();
      }
      // Created after the listener is chosen, so the manager starts with a non-null listener.
      manager = new DownloadManager2(context, listener);
   }

   @Override
   public IBinder bind(Intent intent) {
      // Every binding gets this same object as its IBinder.
      return this;
   }
   @Override
   public void handleStartCommand(Intent intent, int flags, int startId) {
      // Every start command calls manager.start(), whatever the intent, flags or start id.
      manager.start();
   }

   /**
    * Pauses the tasks still going, so they can be resumed later.
    */
   @Override
   public void shutdown() {
      // Tasks in state 5 or 6 are left alone; every other task in the database is paused by its
      // download id before the callback list is killed.
      for (DownloadTask task : manager.database.getAll()) {
         if (task.state != 5 && task.state != 6) manager.pause(task.getDownloadId());
      }
      // kill unregisters every callback and disables the list, so later register calls do not add
      // to it.
      callbacks.kill();
   }

   @Override
   public FileDownloadTransferModel getModel(int taskId) {
      return null;
   }

   @Override
   public void start() {
     manager.start();
   }

   @Override
   public FileDownloadTransferModel findModel(String url, String fileName) {
      // Scans all tasks and returns a fresh model for the first one whose url and name both match
      // exactly; returns null when none does.
      for (DownloadTask task : manager.database.getAll()) {
         if (task.url.equals(url) && task.name.equals(fileName)) return new FileDownloadTransferModel(task);
      }
      return null;
   }

   @Override
   public void enqueue(String url, String savePath, int priority) {
      manager.enqueue(url, savePath, priority);
   }

   @Override
   public void enqueue(String url, String savePath, int priority, int chunks, FileDownloadHeader header) {
      manager.enqueue(url, savePath, priority, chunks, header);
   }
   @Override
   public void register(TransferCallback callback) {
      // The field keeps only the latest registration while the list keeps all of them; unregister
      // removes from the list only.
      this.callback = callback;
      callbacks.register(callback);
   }

   @Override
   public void unregister(TransferCallback callback) {
      this.callbacks.unregister(callback);
   }

   @Override
   public boolean setLegacyMode(boolean legacyMode) {
      // Builds a fresh listener on each call and swaps it into the manager; true selects the
      // notification-driving TaskListener, false the plain relay.
      if (!legacyMode) {
         initDefaultListener();
      } else {
         initDemoListener();
      }
      manager.setListener(listener);
      // The flag is set after the swap and then returned.
      this.legacyMode = legacyMode;
      return this.legacyMode;
   }

   @Override
   public boolean isRunning() {
      return false;
   }

   @Override
   public boolean pause(int id) {
      manager.pause(id);

      return false;
   }

   @Override
   public long getSoFarBytes(int id) {
      return manager.getSoFarBytes(id);
   }

   @Override
   public int getErrorCode(int id) {
      return 12;

   }

   @Override
   public void remove(int id) {
      // An IOException from the manager is printed and not rethrown, so the binder call returns
      // normally.
      try {
         manager.remove(id);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   @Override
   public long getTotalBytes(int id) {
      return manager.getTotalBytes(id);
   }

   /**
    * Legacy listener: each event override except onError first lets TaskListener handle the event,
    * then relays it to every registered callback.
    */
   void initDemoListener() {
      listener = new TaskListener(context, notifications) {
         @Override
         public void onStarted(DownloadTask task) {
            super.onStarted(task);
            // beginBroadcast returns the number of callbacks to visit; the finally makes
            // finishBroadcast run even when a call throws.
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  callbacks.getBroadcastItem(i).onStarted(new FileDownloadTransferModel(task));
               }
            } catch (RemoteException e) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onProgress(DownloadTask task, int taskId, double percentage, long soFarBytes, int speed) {
            super.onProgress(task, taskId, percentage, soFarBytes, speed);
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  // Each callback gets its own model built from the task.
                  callbacks.getBroadcastItem(i).onProgress(new FileDownloadTransferModel(task), percentage, soFarBytes, speed);
               }
            } catch (RemoteException e) {
               Log.d("Error", e.toString());
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onConnected(DownloadTask task, long soFarBytes, long totalBytes) {
            super.onConnected(task, soFarBytes, totalBytes);
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  callbacks.getBroadcastItem(i).onConnected(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
               }
            } catch (RemoteException e) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         protected boolean shouldUpdateNotification(DownloadTask task, NotificationInfo info) {
            return false;
         }

         @Override
         public void onError(DownloadTask task, Exception e) {
            // TaskListener's own onError is not called here, unlike the other event overrides in
            // this listener.
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  callbacks.getBroadcastItem(i).onError(new FileDownloadTransferModel(task), e.toString());
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onRetry(DownloadTask task) {
            super.onRetry(task);
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  callbacks.getBroadcastItem(i).onRetry(new FileDownloadTransferModel(task));
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onBlockProgress(DownloadTask task, long soFarBytes, long totalBytes) {
            super.onBlockProgress(task, soFarBytes, totalBytes);
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  callbacks.getBroadcastItem(i).onBlockProgress(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onCompleted(DownloadTask task) {
            super.onCompleted(task);
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  callbacks.getBroadcastItem(i).onCompleted(new FileDownloadTransferModel(task));
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onBlockCompleted(DownloadTask task, long soFarBytes, long totalBytes) {
            super.onBlockCompleted(task, soFarBytes, totalBytes);
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  callbacks.getBroadcastItem(i).onBlockCompleted(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public NotificationInfo createNotificationInfo(DownloadTask task) {
            // Built from the service context, the task's download id and name, a fixed description
            // and a drawable from the appcompat library.
            return new NotificationBuilder(DownloadServiceBinder.this.context, task.getDownloadId(), task.name, "demo desc",
                  android.support.v7.appcompat.R.drawable.notification_template_icon_bg);
         }
      };
   }

   @Override
   public int getStatus(int id) {
     // Status comes straight from the manager; the binder keeps no per-task state.
     return manager.getStatus(id);
   }

   void initDefaultListener() {
      // Default listener: relays each event to every registered callback without touching
      // notifications, using the same broadcast pattern as the legacy listener.
      listener = new ProgressListener() {
         @Override
         public void onStarted(DownloadTask task) {
            final int N = callbacks.beginBroadcast();
            try {
               for (int i = 0; i < N; i++) {
                  callbacks.getBroadcastItem(i).onStarted(new FileDownloadTransferModel(task));
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onProgress(DownloadTask task, int taskId, double percentage, long soFarBytes, int speed) {
            final int N = callbacks.beginBroadcast();
            try {
               for (int j = 0; j < N; j++) {
                  callbacks.getBroadcastItem(j).onProgress(new FileDownloadTransferModel(task), percentage, soFarBytes, speed);
               }
            } catch (RemoteException e) {

               // Only the progress relay logs a RemoteException; the other relays end the loop
               // without logging.
               Log.d("Error", e.toString());
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onConnected(DownloadTask task, long soFarBytes, long totalBytes) {
            final int N = callbacks.beginBroadcast();
            try {
               for (int j = 0; j < N; j++) {
                  callbacks.getBroadcastItem(j).onConnected(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onError(DownloadTask task, Exception e) {
            final int N = callbacks.beginBroadcast();
            try {
               for (int j = 0; j < N; j++) {
                  // The error crosses to callbacks as its toString text, not as the exception
                  // object.
                  callbacks.getBroadcastItem(j).onError(new FileDownloadTransferModel(task), e.toString());
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onRetry(DownloadTask task) {
            final int N = callbacks.beginBroadcast();
            try {
               for (int j = 0; j < N; j++) {
                  callbacks.getBroadcastItem(j).onRetry(new FileDownloadTransferModel(task));
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onBlockProgress(DownloadTask task, long soFarBytes, long totalBytes) {
            final int N = callbacks.beginBroadcast();
            try {
               for (int j = 0; j < N; j++) {
                  callbacks.getBroadcastItem(j).onBlockProgress(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onCompleted(DownloadTask task) {
            final int N = callbacks.beginBroadcast();
            try {
               for (int j = 0; j < N; j++) {
                  callbacks.getBroadcastItem(j).onCompleted(new FileDownloadTransferModel(task));
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }

         @Override
         public void onBlockCompleted(DownloadTask task, long soFarBytes, long totalBytes) {
            final int N = callbacks.beginBroadcast();
            try {
               for (int j = 0; j < N; j++) {
                  callbacks.getBroadcastItem(j).onBlockCompleted(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
               }
            } catch (RemoteException e1) {
            } finally {
               callbacks.finishBroadcast();
            }
         }
      };
   }

}
