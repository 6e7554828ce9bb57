package mathe.asdlibs.database;

/**
 * A named event; nothing reads the name.
 */
public class Event {
   public Event(String name) {
   }
}
