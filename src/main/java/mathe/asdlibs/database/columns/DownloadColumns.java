/*
 * Names the database column that holds each task's derived download identifier.
 */
package mathe.asdlibs.database.columns;

public class DownloadColumns {
    public static String downloadIdColumn = "downloadid";
}
