/*
 * Runs each request on a pooled worker thread and reports back on the main thread. add records the
 * request in the shared set, calls onStart and queues perform; perform sends over
 * HttpURLConnection, parses the body, retries only after time-outs, and turns each failure into
 * one HandleError code. finishOnMain then, on the main thread, drops the request from the set,
 * delivers the result or error unless it was cancelled, and calls onEnd. cancelAll only raises the
 * cancel flag, so a cancelled request still gets onEnd but no delivery.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.base;

import android.os.Handler;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.core.network.core.ServerDate;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on worker threads over HttpURLConnection and delivers on the main thread.
 */
public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    /**
     * Requests between add and their main-thread finish; every access locks on the set, since add
     * and cancelAll can run on any thread while removal runs on the main thread.
     */
    private final Set<Request<?>> current = new HashSet<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool starts a thread when none is free and reuses idle ones; daemon threads do
     * not keep the process alive on exit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "network-worker");
            t.setDaemon(true);
            return t;
        }
    });

    public <T> Request<T> add(final Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        // onStart runs on the caller's thread before the work is queued, so a HandleStatus count
        // goes up before finishOnMain can ever bring it down.
        request.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    /**
     * The filter runs under the lock, but cancel is called after it is released; a request already
     * sending still finishes its transfer, and only its delivery is skipped.
     */
    public void cancelAll(RequestFilter filter) {
        List<Request<?>> hit = new ArrayList<Request<?>>();
        synchronized (current) {
            for (Request<?> request : current) {
                if (filter.apply(request)) {
                    hit.add(request);
                }
            }
        }
        for (Request<?> request : hit) {
            request.cancel();
        }
    }

    /**
     * Tags are compared by identity, not equals; a null tag is refused because every untagged
     * request has a null tag and would match.
     */
    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() == tag;
            }
        });
    }

    private <T> void perform(final Request<T> request) {
        // Cancelled before sending: no connection is opened, but finishOnMain still removes the
        // request and calls onEnd so start and end stay paired.
        if (request.isCanceled()) {
            finishOnMain(request, null);
            return;
        }
        RetryPolicy policy = request.getRetryPolicy();
        // Without a policy the time-out is 10000 ms and no retry is made; a negative retry count
        // from a policy is clamped to 0.
        int timeout = policy == null ? Request.DEFAULT_TIMEOUT_MS : policy.getCurrentTimeout();
        int tries = policy == null ? 0 : Math.max(0, policy.getMaxRetries());
        int code;
        // Only a time-out loops. With 2 retries: the first time-out sees 2 > 0 and tries again (1
        // left), the second sees 1 > 0 and tries again (0 left), the third sees 0 > 0 false and
        // breaks with ERROR_TIMEOUT, so at most three sends.
        while (true) {
            try {
                // The status passed is always 200 because send throws for any status outside 200
                // to 299; a parse done here runs on the worker thread.
                final T result = request.parseNetworkResponse(200, send(request, timeout));
                finishOnMain(request, new Runnable() {
                    @Override
                    public void run() {
                        request.deliverResponse(result);
                    }
                });
                return;
            } catch (HttpStatusException e) {
                // HttpStatusException is an IOException, so it must be caught before the
                // IOException clause; 401 and 403 map to auth failure, any other non-2xx status to
                // a server error.
                code = e.status == 401 || e.status == 403 ? HandleError.ERROR_AUTH_FAILURE : HandleError.ERROR_SERVER;
            } catch (SocketTimeoutException e) {
                code = HandleError.ERROR_TIMEOUT;
                // No retry is started once the request has been cancelled.
                if (tries-- > 0 && !request.isCanceled()) {
                    continue;
                }
            } catch (ConnectException | NoRouteToHostException e) {
                code = HandleError.ERROR_CONNECT;
            } catch (IOException e) {
                code = HandleError.ERROR_NETWORK;
            } catch (SecurityException e) {
                code = HandleError.ERROR_AUTH_FAILURE;
            } catch (Exception e) {
                // Any other exception, including what parseNetworkResponse throws, ends as
                // ERROR_PARSE.
                code = HandleError.ERROR_PARSE;
            }
            break;
        }
        VLog.d("request %s failed: %d", request.getUrl(), code);
        final int errorCode = code;
        finishOnMain(request, new Runnable() {
            @Override
            public void run() {
                request.deliverError(errorCode);
            }
        });
    }

    /**
     * The cancel flag is checked here on the main thread, so a cancel that lands after the worker
     * finished but before this runs still suppresses delivery; onEnd runs in every case.
     */
    private void finishOnMain(final Request<?> request, final Runnable delivery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (current) {
                    current.remove(request);
                }
                if (delivery != null && !request.isCanceled()) {
                    delivery.run();
                }
                request.onEnd();
            }
        });
    }

    /**
     * Opens one connection, sends headers and body, and returns the body text of a 2xx reply; the
     * connection is disconnected in the finally block whatever the outcome.
     */
    private static String send(Request<?> request, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                // Header entries with a null name or value are skipped instead of being set.
                if (h.getKey() != null && h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null) {
                conn.setDoOutput(true);
                if (request.getBodyContentType() != null) {
                    conn.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // The Date header is read before the status check, so error replies also move the
            // server clock; a reply with no Date gives 0, which ServerDate ignores.
            ServerDate.getInstance().update(conn.getDate());
            VLog.d("%s %s -> %d", request.getMethod(), request.getUrl(), status);
            // Throwing here means the body of an error reply is never read.
            if (status < 200 || status > 299) {
                throw new HttpStatusException(status);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads the stream in 4096-byte chunks to the end, closes it even if a read fails, and decodes
     * all bytes at once as UTF-8.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * Extends IOException so send can throw it under its IOException signature, while carrying the
     * status for perform to map.
     */
    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
