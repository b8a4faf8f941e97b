package com.obvanix.sdk.channel.platform.core.result;

/**
 * Outcome of an SDK operation.
 */
public enum Result {
    SUCCESS,
    FAILED,
    CANCEL
}
