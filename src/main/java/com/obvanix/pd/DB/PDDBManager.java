package com.obvanix.pd.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the logged-in account (one row) in a small SQLite database. init(Context) must run
 * first (the SDK's init does it).
 */
public class PDDBManager {
    private static final String DB_NAME = "pd_sdk_account.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "login_acc";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_TOKEN = "token";
    private static final String COL_TYPE = "account_type";

    private static PDDBManager sInstance;

    private Context mContext;
    private SQLiteOpenHelper mHelper;

    public static synchronized PDDBManager getInstance() {
        if (sInstance == null) {
            sInstance = new PDDBManager();
        }
        return sInstance;
    }

    /** Opens the store of this application (again only when given another application). */
    public synchronized void init(Context context) {
        if (mHelper != null && mContext == context.getApplicationContext()) {
            return;
        }
        if (mHelper != null) {
            mHelper.close();
        }
        mContext = context.getApplicationContext();
        mHelper = new SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COL_USER_ID + " TEXT, " + COL_TOKEN + " TEXT, "
                        + COL_TYPE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The logged-in account, or null when nobody is logged in. */
    public synchronized PdAccBean getLoginAcc() {
        Cursor c = mHelper.getReadableDatabase().query(TABLE,
                new String[]{COL_USER_ID, COL_TOKEN, COL_TYPE}, null, null, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new PdAccBean(c.getString(0), c.getString(1), c.getString(2));
        } finally {
            c.close();
        }
    }

    /** Stores acc as the logged-in account, in place of any other. */
    public synchronized void saveLoginAcc(PdAccBean acc) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, acc.getmUserID());
        values.put(COL_TOKEN, acc.getmToken());
        values.put(COL_TYPE, acc.getAccountType());
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Forgets the logged-in account. */
    public synchronized void clearLoginAcc() {
        mHelper.getWritableDatabase().delete(TABLE, null, null);
    }
}
