/*
 * Owns the SQLite download database as a process-wide singleton and defines its two tables:
 * per-thread download ranges and per-app download records. The nested classes hold the column
 * names that the DAO uses to build its SQL. onCreate builds both tables only when the database
 * file is first created, and onUpgrade makes no changes.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ZlDownloadDBHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs only for a new database file. A schema change on an existing install takes
     * effect only through a higher version and onUpgrade.
     */
    static final int DB_VERSION = 1;
    static final String DB_NAME = "pd_sdk_download.db";
    private static ZlDownloadDBHelper sHelper;
    public static final String DOWNLOAD_THREAD_TABLE_NAME = "download_thread_tab";
    public static final String DOWNLOAD_APP_TABLE_NAME = "download_tab";
    private Context mContext;
    /**
     * Holds the database opened in the constructor.
     */
    private SQLiteDatabase mDB = null;

    /**
     * Opening the writable database here creates the file and runs onCreate during construction,
     * on the calling thread. The constructor is public, so a direct call bypasses getDBHelper and
     * makes a second helper.
     */
    public ZlDownloadDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mDB = getWritableDatabase();
        this.mContext = context;
    }

    /**
     * Only the first caller's context is used to build the shared helper.
     */
    public static synchronized ZlDownloadDBHelper getDBHelper(Context context) {
        if (sHelper == null) {
            sHelper = new ZlDownloadDBHelper(context);
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //  create table
        String threadSql = "CREATE TABLE IF NOT EXISTS "
                + DOWNLOAD_THREAD_TABLE_NAME + " ("
                + DownloadThreadTable.DOWNLOAD_ID + " integer PRIMARY KEY AUTOINCREMENT,"
                + DownloadThreadTable.THREAD_ID + "  integer,"
                + DownloadThreadTable.START_POS + " integer,"
                + DownloadThreadTable.END_POS + " integer,"
                + DownloadThreadTable.COMPELETE_SIZE + " integer,"
                + DownloadThreadTable.URL + " char)";

        // Nothing constrains the download URL column to be unique, so repeated inserts for one URL
        // leave several rows.
        String appSql = "CREATE TABLE IF NOT EXISTS "
                + DOWNLOAD_APP_TABLE_NAME + " ("
                + DownloadAppTable.APP_ID + " integer PRIMARY KEY AUTOINCREMENT,"
                + DownloadAppTable.APP_NAME + " varchar,"
                + DownloadAppTable.APP_SIZE + " integer,"
                + DownloadAppTable.APP_DOWNLOAD_URL + " varchar,"
                + DownloadAppTable.APP_NEW_VERSION + " varchar,"
                + DownloadAppTable.UPDATE_TITLE + " varchar,"
                + DownloadAppTable.UPDATE_DESCRIPTION + " varchar,"
                + DownloadAppTable.UPDATE_LEVEL + " integer,"
                + DownloadAppTable.APP_DOWNLOAD_STATUS + " integer,"
                + DownloadAppTable.APP_COMPLETED_SIZE + " integer,"
                + DownloadAppTable.PACKAGE_ID + " varchar )";

        // IF NOT EXISTS makes these statements harmless if a table is already present.
        db.execSQL(threadSql);
        db.execSQL(appSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static final class DownloadThreadTable implements BaseColumns {
        /**
         * Matches the value of BaseColumns._ID, which is "_id".
         */
        public static final String DOWNLOAD_ID = "_id";
        /**
         * The trailing space is part of the name; where it is concatenated into SQL it only adds
         * whitespace before the next token.
         */
        public static final String THREAD_ID = "_thread_id ";
        public static final String START_POS = "_start_pos";
        public static final String END_POS = "_end_pos";
        public static final String COMPELETE_SIZE = "_compelete_size";
        public static final String URL = "_url";
    }

    public static final class DownloadAppTable implements BaseColumns {
        public static final String APP_ID = "_app_id";
        public static final String APP_NAME = "_app_name";
        public static final String APP_SIZE = "_app_size";
        public static final String APP_DOWNLOAD_URL = "_app_download_url";
        public static final String APP_NEW_VERSION = "_app_new_version";
        public static final String UPDATE_TITLE = "_update_title";
        public static final String UPDATE_DESCRIPTION = "_update_description";
        public static final String UPDATE_LEVEL = "_update_level";
        public static final String APP_DOWNLOAD_STATUS = "_app_download_status";
        /**
         * The stored column name is spelled "compeleted", and the SQL must use this constant
         * rather than a retyped name.
         */
        public static final String APP_COMPLETED_SIZE = "_app_compeleted_size";
        public static final String PACKAGE_ID = "_package_id";
    }
}
