/*
 * Keeps one number per string key in the SQLite table Bookmark_TB, with the key in the Bookmark
 * text column and the number in the _id column. The constructor opens the writable database, which
 * creates the table on first use. getBookmark and saveBookmark each look up the key with a
 * parameterized query and run synchronously on the caller's thread.
 */
package com.belberen.videovaiokplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookmarkDatabase {
    private BookmarkOpenHelper dbHelper;
    private SQLiteDatabase database;
    private int bookmarkId;
    public BookmarkDatabase(Context context) {
        dbHelper = new BookmarkOpenHelper(context, "Bookmark_DB" , null , 1 ) ;
        database = dbHelper.getWritableDatabase() ;
    }
    /**
     * Returns the _id of the first row matching uid, cut to int, or 0 when no row matches, so a
     * stored 0 and a missing key look the same.
     */
    public int getBookmark(String uid){
        bookmarkId = 0 ;
        String selection = "Bookmark" + " = ?" ;
        // String.valueOf turns a null uid into the text "null", which is then matched like any
        // other key.
        String[] selectionArgs = new String[]{String.valueOf(uid)};
        Cursor cursor = database.query("Bookmark_TB" ,new String[]{"_id", "Bookmark"} , selection ,selectionArgs ,null,null,null) ;
        if (cursor.moveToFirst()){
            bookmarkId = (int)cursor.getLong(0);
            cursor.close();
            Log.d("database" , "ok");
        }else {
            Log.d("database" , "no");
            cursor.close();
        }

        return bookmarkId;
    }
    /**
     * Updates the row if the key exists and inserts one otherwise. The return value is the count
     * of updated rows in the first case but the new row id, or -1 on failure, in the second.
     */
    public long saveBookmark(String uid, long position){
        String selection = "Bookmark" + " = ?" ;
        String[] selectionArgs = new String[]{String.valueOf(uid)};
        Cursor cursor = database.query("Bookmark_TB" ,new String[]{"_id", "Bookmark"} , selection ,selectionArgs ,null,null,null) ;
        if (cursor.moveToFirst()) {
            cursor.close();
            ContentValues updateRow = new ContentValues();
            updateRow.put("Bookmark", uid);
            updateRow.put("_id", position);

            return database.update("Bookmark_TB", updateRow, selection , selectionArgs);
        }else {
            cursor.close();
            ContentValues newRow = new ContentValues();
            newRow.put("Bookmark", uid);
            newRow.put("_id", position);
            return database.insert("Bookmark_TB", null, newRow);
        }
    }
    private class BookmarkOpenHelper extends SQLiteOpenHelper {
        public BookmarkOpenHelper(Context context,
                                  String name,
                                  SQLiteDatabase.CursorFactory factory,
                                  int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // There is no key or unique constraint; only saveBookmark's lookup before inserting
            // keeps one row per key.
            db.execSQL("CREATE TABLE Bookmark_TB (_id long , Bookmark text);");
            Log.d("Bookmark" , "DB CREATED") ;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
