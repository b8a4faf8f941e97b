package com.obvanix.sdk.channel.platform.interfaces.thirdPlugin;

import android.app.Activity;

/**
 * Hot-update and resource-download entry points; every method expects the game's current main
 * Activity, so callers need that Activity at hand rather than an application context.
 */
public interface HotFixAccessAble {

    /**
     * 开始热更新
     *
     * @param activity 上下文环境，应为游戏当前的主activity
     */
    void doHotFix(Activity activity);

    /**
     * 开始下载 全量包
     *
     * @param activity     上下文 应为游戏当前主activity
     * @param backgroudDwn true 应用在后台下载; false 应用在前台下载，并显示进度条
     */
    void downloadFullRes(Activity activity, boolean backgroudDwn);

    /**
     * 开始下载单个文件
     *
     * @param activity 应为游戏当前主activity
     * @param filename 不带path的文件名+后缀 例:art.pak
     * @return 文件下载状态码
     */
    int singleFileDownload(Activity activity, String filename);


    /**
     * 打开下载
     *
     * @param activity 当前主activity
     */
    void openDownload(Activity activity);

    /**
     * 关闭下载
     *
     * @param activity 当前主activity
     */
    void closeDownload(Activity activity);

    /**
     * 获取当前下载的大小
     *
     * @param activity 当前主activity
     */
    long getCurrentDlSize(Activity activity);

    /**
     * 获取预下载大小
     *
     * @param activity 当前主activity
     */
    long getTotalSize(Activity activity, boolean backgroundDwn);
}
