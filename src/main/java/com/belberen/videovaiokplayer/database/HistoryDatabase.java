/*
 * Records watched videos in the SQLite table History_TB, one row per video id in _idV, with the
 * rest of the details in text columns. addVideo first deletes any row with the same id and then
 * inserts, so re-adding a video replaces its row and gives it a new, higher _id. The constructor
 * opens the writable database, which creates the table on first use.
 */
package com.belberen.videovaiokplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDatabase {
    private HistoryOpenHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;
    public HistoryDatabase(Context context) {
        this.context = context ;
        dbHelper = new HistoryOpenHelper(context, "History_DB" , null , 1 ) ;
        database = dbHelper.getWritableDatabase() ;
    }
    /**
     * Values go in as given, with a null stored as SQL NULL; returns the new row id, or -1 if the
     * insert fails.
     */
    public long addVideo(String idVideo , String title , String author , String published , String thumbnailUrl , String viewCount
            , String like , String dislike, String duration, String channelId) {

        deleteVideo(idVideo);
        ContentValues newRow = new ContentValues();
        newRow.put("_idV", idVideo);
        newRow.put("_idUp", published);
        newRow.put("_img", thumbnailUrl);
        newRow.put("_text",title) ;
        newRow.put("_author" , author) ;
        newRow.put("_numview" , viewCount) ;
        newRow.put("_like" , like) ;
        newRow.put("_dislike" , dislike) ;
        newRow.put("_time" , duration) ;
        newRow.put("_user" , channelId) ;


        long id =  database.insert("History_TB", null, newRow);
        System.out.println("Comment Update with id: " + id);
        Log.d("exm" , "id=" + author);
        return id;
    }
    public void deleteVideo(String uid){
        String where = "_idV=?";
        // Removes every row with this id, or none if it is absent; String.valueOf turns a null uid
        // into the text "null".
        database.delete("History_TB",where,new String[]{String.valueOf(uid)});
    }
    private class HistoryOpenHelper extends SQLiteOpenHelper {
        public HistoryOpenHelper(Context context,
                                       String name,
                                       SQLiteDatabase.CursorFactory factory,
                                       int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps _id values from being reused, so a newer insert always gets a
            // larger _id than any earlier row.
            db.execSQL("CREATE TABLE History_TB (_id integer primary key autoincrement," +
                    " _idV text, _idUp text, _img text, _text text, _author text, _numview text, _like text, _dislike text, _time text, _user text);");
            Log.d("History" , "DB CREATED") ;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
