/*
 * Writes SDK log lines to Logcat under one tag; String.valueOf makes a null message print as
 * "null" instead of throwing.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * The SDK's log.
 */
public class PlatformLog {
    public static final String TAG = "platform handle";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, String code) {
        Log.e(TAG, msg + " [" + code + "]");
    }

    public static void e(Throwable e) {
        // Passing the throwable makes Logcat also print its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }
}
