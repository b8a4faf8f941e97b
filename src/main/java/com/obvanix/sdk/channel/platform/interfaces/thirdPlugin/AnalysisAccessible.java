package com.obvanix.sdk.channel.platform.interfaces.thirdPlugin;

/**
 * A plug-in told of SDK results: callfrom 0 = pay success (data is the GoodsItem), 1 = login.
 */
public interface AnalysisAccessible {
    void onCallAnysis(int callfrom, Object data);
}
