/*
 * Data access for the two download tables. One table stores the byte ranges and progress of each
 * worker thread for a download URL. The other stores one row of app metadata, status and completed
 * size per download URL. Every lookup, update and delete is keyed by URL, and thread rows are also
 * keyed by thread id. Saves insert without first checking for a row, so callers use the isXExist
 * methods to avoid duplicate rows. A later read then rebuilds ZlDownloadThreadInfo or
 * ZlDownloadAppInfo objects from the stored columns.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBHelper.DownloadAppTable;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBHelper.DownloadThreadTable;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager.ZlDownloadManager;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;

import java.util.ArrayList;
import java.util.List;

public class ZlDownloadDBDao {

    /**
     * Singleton; only the context from the first getInstance call is used.
     */
    private static ZlDownloadDBDao mDao;
    private ZlDownloadDBHelper mZlDownloadDBHelper;
    private Context mContext;
    private static ZlLogger mZlLogger = new ZlLogger(ZlDownloadDBDao.class.getSimpleName());

    private ZlDownloadDBDao(Context context) {
        this.mContext = context;
        // The helper is also a process-wide singleton, so every DAO call works on the same
        // database.
        this.mZlDownloadDBHelper = ZlDownloadDBHelper.getDBHelper(context);
    }

    public static synchronized ZlDownloadDBDao getInstance(Context context) {
        if (mDao == null) {
            mDao = new ZlDownloadDBDao(context);
        }
        return mDao;
    }

    /**
     * download thread info
     */
    public boolean isDownloadThreadInfoExist(String url) {
        // count(*) returns exactly one row even when nothing matches, so moveToFirst then
        // getInt(0) gives 0 for an unknown URL and the method returns false.
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select count(*)  from " + ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME
                        + " where " + DownloadThreadTable.URL + "=?",
                new String[]{url});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return (count > 0);
    }

    /**
     * Inserts one row per list element, with no existence check and no transaction. Saving twice
     * for a URL adds a second set of rows instead of replacing the first. An empty list writes
     * nothing.
     */
    public void saveDownloadThreadInfos(List<ZlDownloadThreadInfo> downloadThreadInfos) {
        SQLiteDatabase db = mZlDownloadDBHelper.getWritableDatabase();
        for (ZlDownloadThreadInfo info : downloadThreadInfos) {
            // The placeholder order is thread id, start, end, completed size, URL, which matches
            // the order of the value array below.
            db.execSQL("insert into " + ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME
                            + "(" + DownloadThreadTable.THREAD_ID + " , "
                            + DownloadThreadTable.START_POS + ", "
                            + DownloadThreadTable.END_POS + ", "
                            + DownloadThreadTable.COMPELETE_SIZE + ", "
                            + DownloadThreadTable.URL + ") values (?,?,?,?,?)",
                    new Object[]{info.getThreadId(), info.getStartPos(), info.getEndPos(),
                            info.getCompeleteSize(), info.getUrl()});
        }
    }

    public List<ZlDownloadThreadInfo> getDownloadThreadInfos(String url) {
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        List<ZlDownloadThreadInfo> infoList = new ArrayList<>();
        // The columns are selected in a fixed order so that the positional reads 0 to 4 line up
        // with the ZlDownloadThreadInfo constructor arguments.
        Cursor cursor = db.rawQuery("select " + DownloadThreadTable.THREAD_ID + " ,"
                        + DownloadThreadTable.START_POS + "," + DownloadThreadTable.END_POS + ","
                        + DownloadThreadTable.COMPELETE_SIZE + "," + DownloadThreadTable.URL
                        + " from " + ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME
                        + " where " + DownloadThreadTable.URL + "=?"
                , new String[]{url});
        // Returns an empty list when the URL has no thread rows.
        while (cursor.moveToNext()) {
            ZlDownloadThreadInfo info = new ZlDownloadThreadInfo(cursor.getInt(0), cursor.getInt(1),
                    cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    public void updateDownloadThreadInfo(int threadId, int compeletedSize, String url) {
        // SQLiteOpenHelper.getReadableDatabase returns the same writable database unless it can
        // only be opened read-only, which is why writes through this handle work.
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        // The bound values are in placeholder order: completed size, thread id, URL. Only the
        // matching thread's row for that URL changes.
        db.execSQL("update " + ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME
                        + " set " + DownloadThreadTable.COMPELETE_SIZE + "=? where "
                        + DownloadThreadTable.THREAD_ID + " =? and " + DownloadThreadTable.URL + "=?",
                new Object[]{compeletedSize, threadId, url});
    }

    /**
     * Leaves the shared database open, since other downloads' threads use it at the same time.
     */
    public void delDownloadThreadInfoByUrl(String url) {
        // Removes every thread row for the URL, and does nothing if none exist.
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        db.delete(ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME,
                DownloadThreadTable.URL + "=?", new String[]{url});
    }

    /**
     * download app info
     */
    public boolean isDownloadAppInfoExist(String url) {
        // The result is true only when exactly one row matches. With two rows for a URL, from
        // repeated saves, count is 2 and the method returns false.
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery(
                "select count(*)  from " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME
                        + " where " + DownloadAppTable.APP_DOWNLOAD_URL + "=?",
                new String[]{url});
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return (count == 1);
    }

    /**
     * Never returns null. If the database is not open or no row matches, the caller gets a fresh
     * ZlDownloadAppInfo with default field values. With duplicate rows, moveToFirst picks the
     * first one.
     */
    public ZlDownloadAppInfo getDownloadAppInfoByUrl(String url) {
        ZlDownloadAppInfo info = new ZlDownloadAppInfo();
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        if (db.isOpen()) {
            // select * does not fix the column order, so each value is looked up by name through
            // getColumnIndex.
            Cursor cursor = db.rawQuery("select * from " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME
                    + " where " + DownloadAppTable.APP_DOWNLOAD_URL + "=?", new String[]{url});
            if (cursor.moveToFirst()) {
                info.setApp_id(cursor.getInt(cursor.getColumnIndex(DownloadAppTable.APP_ID)));
                info.setApp_name(cursor.getString(cursor.getColumnIndex(DownloadAppTable.APP_NAME)));
                info.setApp_size(cursor.getInt(cursor.getColumnIndex(DownloadAppTable.APP_SIZE)));
                info.setDownload_url(cursor.getString(cursor.getColumnIndex(DownloadAppTable.APP_DOWNLOAD_URL)));
                info.setApp_new_version(cursor.getString(cursor.getColumnIndex(DownloadAppTable.APP_NEW_VERSION)));
                info.setUpdate_title(cursor.getString(cursor.getColumnIndex(DownloadAppTable.UPDATE_TITLE)));
                info.setUpdate_description(cursor.getString(cursor.getColumnIndex(DownloadAppTable.UPDATE_DESCRIPTION)));
                info.setUpdate_level(cursor.getInt(cursor.getColumnIndex(DownloadAppTable.UPDATE_LEVEL)));
                info.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(DownloadAppTable.APP_DOWNLOAD_STATUS)));
                info.setCompleteSize(cursor.getInt(cursor.getColumnIndex(DownloadAppTable.APP_COMPLETED_SIZE)));
                info.setPackage_id(cursor.getString(cursor.getColumnIndex(DownloadAppTable.PACKAGE_ID)));
            }
            cursor.close();
        }
        return info;
    }

    /**
     * APP_ID is left out so that AUTOINCREMENT assigns it. The insert runs even if a row for the
     * URL already exists.
     */
    public void saveDownloadAppInfos(ZlDownloadAppInfo downloadAppInfo) {
        SQLiteDatabase db = mZlDownloadDBHelper.getWritableDatabase();
        String appSql = "insert into " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME
                + "(" + DownloadAppTable.APP_NAME + ", "
                + DownloadAppTable.APP_SIZE + ", "
                + DownloadAppTable.APP_DOWNLOAD_URL + ", "
                + DownloadAppTable.APP_NEW_VERSION + ", "
                + DownloadAppTable.UPDATE_TITLE + ","
                + DownloadAppTable.UPDATE_DESCRIPTION + ","
                + DownloadAppTable.UPDATE_LEVEL + ","
                + DownloadAppTable.APP_DOWNLOAD_STATUS + ","
                + DownloadAppTable.APP_COMPLETED_SIZE + ","
                + DownloadAppTable.PACKAGE_ID
                + ") values (?,?,?,?,?,?,?,?,?,?)";
        // Only the SQL text with its ? placeholders is logged, not the bound values.
        mZlLogger.debugLog("saveDownloadAppInfos SQL:" + appSql);
        db.execSQL(appSql,
                new Object[]{downloadAppInfo.getApp_name(), downloadAppInfo.getApp_size(),
                        downloadAppInfo.getDownload_url(), downloadAppInfo.getApp_new_version(),
                        downloadAppInfo.getUpdate_title(), downloadAppInfo.getUpdate_description(),
                        downloadAppInfo.getUpdate_level(), downloadAppInfo.getDownloadStatus(),
                        downloadAppInfo.getCompleteSize(), downloadAppInfo.getPackage_id()});
    }

    public List<ZlDownloadAppInfo> getAllDownloadAppInfos() {
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        List<ZlDownloadAppInfo> infoList = new ArrayList<>();
        // The select order defines positions 0 to 10, which the setters in the loop read by index.
        String appSql = "select " + DownloadAppTable.APP_ID + ","
                + DownloadAppTable.APP_NAME + ","
                + DownloadAppTable.APP_SIZE + ","
                + DownloadAppTable.APP_DOWNLOAD_URL + ","
                + DownloadAppTable.APP_NEW_VERSION + ","
                + DownloadAppTable.UPDATE_TITLE + ","
                + DownloadAppTable.UPDATE_DESCRIPTION + ","
                + DownloadAppTable.UPDATE_LEVEL + ","
                + DownloadAppTable.APP_DOWNLOAD_STATUS + ","
                + DownloadAppTable.APP_COMPLETED_SIZE + ","
                + DownloadAppTable.PACKAGE_ID
                + " from " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME;
        mZlLogger.debugLog("getDownloadAppInfos SQL:" + appSql);
        Cursor cursor = db.rawQuery(appSql, new String[]{});
        // Returns an empty list when the table has no rows.
        while (cursor.moveToNext()) {
            ZlDownloadAppInfo info = new ZlDownloadAppInfo();
            info.setApp_id(cursor.getInt(0));
            info.setApp_name(cursor.getString(1));
            info.setApp_size(cursor.getInt(2));
            info.setDownload_url(cursor.getString(3));
            info.setApp_new_version(cursor.getString(4));
            info.setUpdate_title(cursor.getString(5));
            info.setUpdate_description(cursor.getString(6));
            info.setUpdate_level(cursor.getInt(7));
            info.setDownloadStatus(cursor.getInt(8));
            info.setCompleteSize(cursor.getInt(9));
            info.setPackage_id(cursor.getString(10));
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    public void updateDownloadAppInfo(ZlDownloadAppInfo downloadAppInfo) {
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        // Only completed size and status are updated; the other stored fields keep their saved
        // values. Every row with the URL is updated.
        String appSql = "update " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME
                + " set " + DownloadAppTable.APP_COMPLETED_SIZE + "=?,"
                + DownloadAppTable.APP_DOWNLOAD_STATUS + "=?"
                + " where " + DownloadAppTable.APP_DOWNLOAD_URL + "=?";
        mZlLogger.debugLog("updateDownloadAppInfo SQL:" + appSql);
        // status 8 is stored as status 3
        int downladStatus = (downloadAppInfo.getDownloadStatus() == ZlDownloadManager.STATUS_DOWNLOADING)
                ? ZlDownloadManager.STATUS_PAUSED : downloadAppInfo.getDownloadStatus();
        // Because of the mapping above, a stored row never holds STATUS_DOWNLOADING. A download
        // saved while running therefore reads back as paused. The values are bound as completed
        // size, status, URL.
        db.execSQL(appSql, new Object[]{downloadAppInfo.getCompleteSize(), downladStatus, downloadAppInfo.getDownload_url()});
    }

    public void delDownloadAppInfoByUrl(String url) {
        SQLiteDatabase db = mZlDownloadDBHelper.getReadableDatabase();
        db.delete(ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME,
                DownloadAppTable.APP_DOWNLOAD_URL + "=?", new String[]{url});
    }

    /**
     * Closes the shared helper for every user of this singleton. SQLiteOpenHelper reopens the
     * database on the next get…Database call.
     */
    public void closeDb() {
        mZlDownloadDBHelper.close();
    }
}
