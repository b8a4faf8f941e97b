package com.obvanix.sdk.channel.platform.interfaces;

/**
 * Result of the activation-code gate.
 */
public interface ActCodeCallback {
    void onSuccess(String msg, int code);

    void onFailed(String msg, int code);
}
