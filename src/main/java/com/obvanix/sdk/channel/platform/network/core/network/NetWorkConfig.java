/*
 * Holds process-wide static network settings: the application context, the debug flag and log tag
 * (which config also pushes into VLog), and the default header, result and error handlers.
 * NetworkCenter sets those handlers, and NetworkBuilder copies them as its defaults when a builder
 * is created.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.content.Context;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.VLog;

public class NetWorkConfig {
    private static String logTag = "MultiNetwork";
    private static boolean debug;

    private static Context context;
    /**
     * 请求头处理
     */
    protected static RequestHeaders requestHeaders;
    /**
     * 返回数据处理
     */
    protected static ResultParser resultParser;
    /**
     * 错误消息处理
     */
    protected static ErrorParsable errorParsable;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        NetWorkConfig.context = context;
    }

    /**
     * Both fields are stored before VLog is updated, so getLogTag and VLog use the same tag after
     * this call.
     */
    public static void config(boolean debug, String logTag) {
        NetWorkConfig.debug = debug;
        NetWorkConfig.logTag = logTag;
        VLog.debug(debug);
        VLog.setTag(NetWorkConfig.logTag);
    }

    public static String getLogTag() {
        return logTag;
    }

    public static boolean isDebug() {
        return debug;
    }
}
