/*
 * Adapts a request's outcome to its OnNetworkCallBack: BeanRequest calls onResponse or onError on
 * the main thread, and each forwards the return parameters and HandleStatus from the
 * RequestParams, then calls onHandlerFinish.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.listener;

import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.RequestParams;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;

/**
 * Hands a request's outcome to its OnNetworkCallBack on the main thread, then onHandlerFinish.
 */
public class ResultListener {

    private final RequestParams params;
    private final OnNetworkCallBack callBack;

    public ResultListener(RequestParams params, OnNetworkCallBack callBack) {
        this.params = params;
        this.callBack = callBack;
    }

    public OnNetworkCallBack getCallBack() {
        return callBack;
    }

    @SuppressWarnings("unchecked")
    public void onResponse(Object result) {
        // Without a callback the outcome is dropped and onHandlerFinish is not called either.
        if (callBack == null) {
            return;
        }
        // The result goes through a raw type, so a callback's T must match what the ResultParser
        // returns, or String when there is none, or the cast fails inside the callback.
        callBack.onHandlerResult(params.getReturnParams(), params.getHandleStatus(), result);
        callBack.onHandlerFinish(params.getReturnParams(), params.getHandleStatus());
    }

    @SuppressWarnings("unchecked")
    public void onError(Object message, HandleError error) {
        if (callBack == null) {
            return;
        }
        // Finish comes after the result or the error, so a callback sees it once per delivered
        // outcome.
        callBack.onHandlerError(params.getReturnParams(), params.getHandleStatus(), message, error);
        callBack.onHandlerFinish(params.getReturnParams(), params.getHandleStatus());
    }
}
