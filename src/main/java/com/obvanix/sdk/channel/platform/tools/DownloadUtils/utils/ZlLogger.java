package com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils;

import android.util.Log;

/**
 * Debug log of the downloader under one tag.
 */
public class ZlLogger {

    private String mTag;

    public ZlLogger(String tag) {
        this.mTag = tag;
    }

    public void debugLog(String msg) {
        Log.d(mTag, msg);
    }
}
