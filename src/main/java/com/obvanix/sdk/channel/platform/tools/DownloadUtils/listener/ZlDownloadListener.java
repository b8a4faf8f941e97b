/*
 * Callbacks a download's owner implements; ZlDownloadManager posts each one through a main-looper
 * Handler.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;

/**
 * Download events, delivered on the main thread.
 */
public interface ZlDownloadListener {

    void onDownloadWaiting(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadPaused(ZlDownloadAppInfo downloadAppInfo);

    /**
     * ZlDownloadManager and ZlCallbackManager both discard the returned value.
     */
    boolean onDownloadResume(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadSuccess(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadFailed(ZlDownloadAppInfo downloadAppInfo, String errorInfo);

    void onDownloading(ZlDownloadAppInfo downloadAppInfo, ZlProgressInfo progressInfo);
}
