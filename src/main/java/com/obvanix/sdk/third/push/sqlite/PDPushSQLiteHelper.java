/*
 * Stores push messages in one SQLite table named "pdpush", with an autoincrement _id, title,
 * content and integer time column. Callers share a single helper from getInstance. Each query,
 * insert or delete opens the database through SQLiteOpenHelper, which runs onCreate to build the
 * table the first time the database file is created.
 */
package com.obvanix.sdk.third.push.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obvanix.sdk.third.push.utils.PushLog;

public class PDPushSQLiteHelper extends SQLiteOpenHelper {
   private static final int SCHEMA_VERSION = 1;
	public static final String PD_PUSH_DATABASE_NAME = "pdpush";
	public static  String PUSH_TITLE   = "title";
	public static  String PUSH_CONTENT = "content";
	public static  String	PUSH_TIME ="time";
	public static  String PUSH_ID = "_id";
   String CREATETABLE   = "create table "+PD_PUSH_DATABASE_NAME+"("+PUSH_ID+" integer Primary Key autoincrement,"+PUSH_TITLE+" varchar(100)," +
   		"" +PUSH_CONTENT+" varchar(255),"+PUSH_TIME+" INTEGER)";
   String DeleteTABLE   = "delete from "+PD_PUSH_DATABASE_NAME;
   private static PDPushSQLiteHelper instance;
   /**
    * Builds the helper on the first call and returns that same object afterwards, so the context
    * passed on later calls has no effect.
    */
   public  static PDPushSQLiteHelper getInstance(Context context) {
        if(instance==null) {
      	  instance = new PDPushSQLiteHelper(context);
        }
    return instance;
   }
   private PDPushSQLiteHelper(Context context) {
      super(context, PD_PUSH_DATABASE_NAME, null, SCHEMA_VERSION);
   }
   @Override
   public void onCreate(SQLiteDatabase db) {
      db.execSQL(CREATETABLE);
   }
   
   public Cursor query(String[] projection, String selection,String[] selectionArgs, String sort) {
      SQLiteDatabase db = this.getReadableDatabase();
      // Rows come back ordered by the time column in SQLite's default ascending order, so the
      // oldest message is first.
      return db.query(PD_PUSH_DATABASE_NAME, projection, selection, selectionArgs, null, null, PUSH_TIME);

      
   }
   public Uri insert(ContentValues values) {

      this.getWritableDatabase();
      SQLiteDatabase db = this.getWritableDatabase();
    	  // The time column is the null-column hack, so an empty ContentValues still inserts a
    	  // row. insert reports failure as -1, which is only logged here.
    	  Long rowId = db.insert(PD_PUSH_DATABASE_NAME, PUSH_TIME, values);
    	  if(rowId==-1) {
    		  PushLog.e("pdpush 插入失败");
    	  }
      return null;
      
   }
   
   public int update(ContentValues values,String selection,String[] selectionArgs) {
      return 0;
      
   }
   public int delete(String where, String[] whereArgs) {
      SQLiteDatabase db = this.getWritableDatabase();
      // A null where clause removes every row in the table.
      return db.delete(PD_PUSH_DATABASE_NAME, where, whereArgs);
   }
   
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      
   }

}
