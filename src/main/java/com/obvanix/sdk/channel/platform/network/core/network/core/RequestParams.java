/*
 * Bundles what a request needs to run and report back, with every field set once in the
 * constructor and never changed. BeanRequest reads the headers source, the two parsers and the
 * particular object on the worker thread, while ResultListener passes the return parameters and
 * the HandleStatus to the callback on the main thread.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

import java.util.Map;

/**
 * What a NetworkBuilder hands to its request and listener.
 */
public class RequestParams {

    /**
     * Passed unchanged as the action argument to RequestHeaders, ErrorParsable and ResultParser,
     * so each can tell which call it is serving.
     */
    private final Object particular;
    /**
     * May be null; BeanRequest checks for null before counting starts and ends on it.
     */
    private final HandleStatus handleStatus;
    private final RequestHeaders requestHeaders;
    /**
     * Stored as given and handed back to each callback method, so the caller can match a reply to
     * its request.
     */
    private final Object[] returnParams;
    private final ResultParser resultParser;
    private final ErrorParsable errorParsable;

    public RequestParams(Object particular, String description, HandleStatus handleStatus,
                         RequestHeaders requestHeaders, Map<String, Object> spellParams, Object[] returnParams,
                         ResultParser resultParser, ErrorParsable errorParsable) {
        this.particular = particular;
        this.handleStatus = handleStatus;
        this.requestHeaders = requestHeaders;
        this.returnParams = returnParams;
        this.resultParser = resultParser;
        this.errorParsable = errorParsable;
    }

    public Object getParticular() {
        return particular;
    }

    public HandleStatus getHandleStatus() {
        return handleStatus;
    }

    public RequestHeaders getRequestHeaders() {
        return requestHeaders;
    }

    public Object[] getReturnParams() {
        return returnParams;
    }

    public ResultParser getResultParser() {
        return resultParser;
    }

    public ErrorParsable getErrorParsable() {
        return errorParsable;
    }
}
