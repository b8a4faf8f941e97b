package com.obvanix.sdk.game.platform.interfaces.callback;

import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;

/**
 * The game's listener for SDK results. Every result arrives in onCommonResult as JSON with an
 * int state_code.
 */
public interface OnGameHandleCallback {
    void onPlatformConfig(PlatformConfigAble config);

    void onCommonResult(String result);
}
