package com.obvanix.sdk.channel.platform.network.core.network.core.base;

/**
 * Time-out and number of retries of a request (a retry follows a time-out only).
 */
public interface RetryPolicy {

    int getCurrentTimeout();

    int getMaxRetries();
}
