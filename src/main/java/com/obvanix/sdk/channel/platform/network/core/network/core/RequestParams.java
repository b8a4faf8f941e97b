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

    private final Object particular;
    private final String description;
    private final HandleStatus handleStatus;
    private final RequestHeaders requestHeaders;
    private final Map<String, Object> spellParams;
    private final Object[] returnParams;
    private final ResultParser resultParser;
    private final ErrorParsable errorParsable;

    public RequestParams(Object particular, String description, HandleStatus handleStatus,
                         RequestHeaders requestHeaders, Map<String, Object> spellParams, Object[] returnParams,
                         ResultParser resultParser, ErrorParsable errorParsable) {
        this.particular = particular;
        this.description = description;
        this.handleStatus = handleStatus;
        this.requestHeaders = requestHeaders;
        this.spellParams = spellParams;
        this.returnParams = returnParams;
        this.resultParser = resultParser;
        this.errorParsable = errorParsable;
    }

    public Object getParticular() {
        return particular;
    }

    public String getDescription() {
        return description;
    }

    public HandleStatus getHandleStatus() {
        return handleStatus;
    }

    public RequestHeaders getRequestHeaders() {
        return requestHeaders;
    }

    public Map<String, Object> getSpellParams() {
        return spellParams;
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
