package mathe.asdlibs.notification;

/**
 * The notification of one task.
 */
public abstract class NotificationInfo {
   /**
    * Posts it with the percent done (below 0: no bar) and, unless null, a new text.
    */
   public abstract void show(int percent, String text);
}
