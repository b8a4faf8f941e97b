package com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;

/**
 * Told when doInit has loaded (or first stored) the download record of an app.
 */
public interface ZlDownloadInitListener {

    void onInitFinished(ZlDownloadAppInfo downloadAppInfo);
}
