package com.obvanix.sdk.channel.platform.network.core.network.core.base;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request, run by a RequestQueue: the queue sends it on a worker thread, has it parse
 * the body there, and delivers the result or error on the main thread unless it was cancelled.
 */
public abstract class Request<T> {

    public static final int DEFAULT_TIMEOUT_MS = 10000;

    private final String url;
    private Object tag;
    private volatile boolean canceled;
    private RetryPolicy retryPolicy;
    private boolean shouldCache = true;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** "GET" or "POST" (POST when there is a body). */
    public String getMethod() {
        return getBody() == null ? "GET" : "POST";
    }

    /** The body to send, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return null;
    }

    /** Extra headers; never null. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    /** Called when the queue takes the request. */
    protected void onStart() {
    }

    /** Called on the main thread when the request is over (delivered or cancelled). */
    protected void onEnd() {
    }

    /** Worker thread: turns a 2xx body into the value for deliverResponse. */
    protected abstract T parseNetworkResponse(int statusCode, String body) throws Exception;

    /** Main thread. */
    protected abstract void deliverResponse(T response);

    /** Main thread; errorCode is one of -10000...-10006. */
    protected abstract void deliverError(int errorCode);
}
