package com.obvanix.utils.LogUtils;

import android.util.Log;

/**
 * Log lines of the account and pay parts, under one tag.
 */
public class PDLog {
    public static final String TAG = "PDSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
