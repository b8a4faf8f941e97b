package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * Called on the main thread: onHandlerResult or onHandlerError, then onHandlerFinish.
 * A cancelled request calls none of them.
 */
public interface OnNetworkCallBack<T, E> {

    void onHandlerResult(Object[] returnParams, HandleStatus status, T result);

    void onHandlerError(Object[] returnParams, HandleStatus status, E message, HandleError error);

    void onHandlerFinish(Object[] returnParams, HandleStatus status);
}
