package com.obvanix.sdk.channel.platform.network.core.network.core.base;

import android.util.Log;

/**
 * Log of the request layer; debug lines only when debug is on.
 */
public class VLog {

    private static String tag = "MultiNetwork";
    private static boolean debug;

    public static void debug(boolean on) {
        debug = on;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void d(String format, Object... args) {
        if (debug) {
            Log.d(tag, String.format(format, args));
        }
    }
}
