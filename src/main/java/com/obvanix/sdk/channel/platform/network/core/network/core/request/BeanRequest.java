/*
 * Adapts one server call to the request queue. The constructor stores the body (null means GET),
 * the RequestParams and the ResultListener; while sending, the queue asks it for the body, content
 * type and headers. On the worker thread parseNetworkResponse either returns the parsed result or
 * wraps a nonzero business code in BusinessError; on the main thread deliverResponse unwraps that
 * into an error, so both business and transport failures reach the listener through onError with a
 * HandleError built by makeError. onStart and onEnd keep the shared HandleStatus count.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.request;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.RequestParams;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.Request;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.listener.ResultListener;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A request whose headers come from RequestHeaders, whose body code is read by ErrorParsable and
 * whose result is made by ResultParser (both on the worker thread). Its tag is the callback, so
 * NetworkCenter.cancelRequest(callback) finds it.
 */
public class BeanRequest extends Request<Object> {

    /**
     * Used when setContentType was never called or was given null.
     */
    private static final String DEFAULT_CONTENT_TYPE = "text/plain; charset=utf-8";

    /**
     * A null body makes Request.getMethod return GET, and no body or content type is sent.
     */
    private final String body;
    private final RequestParams params;
    private final ResultListener listener;
    /**
     * Both are read by send on the worker thread, so set them before the request is added to the
     * queue.
     */
    private String contentType;
    private String signData;

    /** POST with a body. */
    public BeanRequest(String url, String body, RequestParams params, ResultListener listener) {
        super(url);
        this.body = body;
        this.params = params;
        this.listener = listener;
        // The queue's cancelAll compares tags by identity, so every request made with the same
        // callback object is cancelled together; a null callback leaves no tag that
        // cancelAll(Object) can target.
        setTag(listener.getCallBack());
    }

    /** GET. */
    public BeanRequest(String url, RequestParams params, ResultListener listener) {
        this(url, null, params, listener);
    }

    /** null means the default content type. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The text the sign header is made from (may be null). */
    public void setSignData(String signData) {
        this.signData = signData;
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return contentType == null ? DEFAULT_CONTENT_TYPE : contentType;
    }

    @Override
    public Map<String, String> getHeaders() {
        RequestHeaders requestHeaders = params.getRequestHeaders();
        // Headers are built from the particular object, the URL and signData, not from the body; a
        // missing RequestHeaders or a null map both give no extra headers.
        Map<String, String> headers = requestHeaders == null ? null
                : requestHeaders.getHeaders(params.getParticular(), getUrl(), signData);
        return headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    @Override
    protected void onStart() {
        // start runs on the adding thread and end on the main thread after delivery or cancel; as
        // the HandleStatus is shared, isRunning stays true while any request using it is pending.
        if (params.getHandleStatus() != null) {
            params.getHandleStatus().start();
        }
    }

    @Override
    protected void onEnd() {
        if (params.getHandleStatus() != null) {
            params.getHandleStatus().end();
        }
    }

    @Override
    protected Object parseNetworkResponse(int statusCode, String responseBody) throws Exception {
        Object action = params.getParticular();
        ErrorParsable errorParsable = params.getErrorParsable();
        if (errorParsable != null) {
            int code = errorParsable.parserCodeInWorkThread(action, null, responseBody);
            if (code != 0) {
                // Returned rather than thrown: a throw would become ERROR_PARSE in the queue and
                // the business code would be lost.
                return new BusinessError(code, errorParsable.parserResultInWorkThread(action, null, responseBody));
            }
        }
        ResultParser resultParser = params.getResultParser();
        return resultParser == null ? responseBody : resultParser.parserResultInWorkThread(action, null, responseBody);
    }

    @Override
    protected void deliverResponse(Object response) {
        // A BusinessError becomes onError with its parsed object as the message and a HandleError
        // carrying the business code; anything else is a success.
        if (response instanceof BusinessError) {
            BusinessError e = (BusinessError) response;
            listener.onError(e.message, makeError(e.code));
        } else {
            listener.onResponse(response);
        }
    }

    @Override
    protected void deliverError(int errorCode) {
        // Transport failures get the texts ErrorParsable gives for the -1000x code, or null texts
        // when there is none.
        HandleError error = makeError(errorCode);
        listener.onError(error.getMessage(), error);
    }

    /**
     * Used for both business and transport codes, so ErrorParsable must give texts for both kinds.
     */
    private HandleError makeError(int code) {
        ErrorParsable errorParsable = params.getErrorParsable();
        if (errorParsable == null) {
            return new HandleError(code, null, null);
        }
        Object action = params.getParticular();
        return new HandleError(code, errorParsable.errorMessageParser(action, null, code),
                errorParsable.errorLogParser(action, null, code));
    }

    /**
     * Private, so nothing a ResultParser returns can be mistaken for it in deliverResponse, and it
     * never reaches a callback.
     */
    private static class BusinessError {
        final int code;
        final Object message;

        BusinessError(int code, Object message) {
            this.code = code;
            this.message = message;
        }
    }
}
