/*
 * Maps one byte range of a download task, with its begin and end offsets and a completion flag, to
 * and from a database row.
 */
package mathe.asdlibs.database.entities;

import android.content.ContentValues;
import android.database.Cursor;

public class DownloadSegment {
    public int id = 0;
    public int taskId;
    public long begin;
    public long end;
    public boolean completed;

    public DownloadSegment(int taskId) {
        this.taskId = taskId;
    }

    public ContentValues toContentValues() {
        ContentValues data = new ContentValues();
        // A zero id is left out of the values, so the row carries no id column until one has been
        // read back.
        if (id != 0) {
            data.put("id", id);
        }
        data.put("task_id", taskId);
        data.put("begin", begin);
        data.put("end", end);
        data.put("completed", completed);
        return data;
    }

    public void readFromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        taskId = cursor.getInt(cursor.getColumnIndex("task_id"));
        begin = cursor.getLong(cursor.getColumnIndex("begin"));
        end = cursor.getLong(cursor.getColumnIndex("end"));
        // The flag is stored as an integer, and any value above zero reads back as true.
        completed = cursor.getInt(cursor.getColumnIndex("completed")) > 0;
    }
}
