package com.obvanix.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP calls of the account and pay parts. The I/O runs on a worker thread; every listener call
 * (onStart first, then onSuccess or onFailed) arrives on the main thread.
 */
public class PDHttpBase {

    public interface OnRequestListener<T> {
        void onStart();

        void onSuccess(int code, T body);

        void onFailed(int code, String msg, Object extra);
    }

    /** Code given to onFailed when no HTTP reply came (connection error). */
    public static final int CODE_NO_REPLY = -1;

    private static final int TIME_OUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** What came back: the HTTP status and body, or the error when none came. */
    protected static class RawReply {
        public int status;
        public String body = "";
        public Exception error;
    }

    protected interface RawCallback {
        /** Called on the main thread. */
        void onReply(RawReply reply);
    }

    /** GET url with params as the query; the raw body goes to onSuccess for any 2xx status. */
    public static void PDDoGet(Context context, String url, Map<String, Object> params,
                               final OnRequestListener<String> listener) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                sb.append(sb.indexOf("?") < 0 ? '?' : '&');
                try {
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                } catch (Exception ex) {
                    PDLog.e(ex);
                }
            }
        }
        request("GET", sb.toString(), null, null, null, listener, new RawCallback() {
            @Override
            public void onReply(RawReply reply) {
                if (reply.error != null) {
                    listener.onFailed(CODE_NO_REPLY, String.valueOf(reply.error), null);
                } else if (reply.status >= 200 && reply.status < 300) {
                    listener.onSuccess(reply.status, reply.body);
                } else {
                    listener.onFailed(reply.status, reply.body, null);
                }
            }
        });
    }

    /** POSTs the JSON body to the billing server; the reply's code decides success. */
    public static void PDDoPostBilling(Context context, String url, JSONObject body,
                                       final OnRequestListener<HttpMoudleBase> listener) {
        request("POST", url, String.valueOf(body), "application/json; charset=utf-8", null, listener,
                new RawCallback() {
                    @Override
                    public void onReply(RawReply reply) {
                        deliverModule(reply, reply.body, listener);
                    }
                });
    }

    /**
     * Hands a reply to the listener: onSuccess(status, module) when the HTTP status is 2xx and the
     * reply's code is 0; otherwise onFailed with the reply's code and msg (the module as extra), or
     * with the HTTP status, or CODE_NO_REPLY.
     */
    protected static void deliverModule(RawReply reply, String plainBody,
                                        OnRequestListener<HttpMoudleBase> listener) {
        if (reply.error != null) {
            listener.onFailed(CODE_NO_REPLY, String.valueOf(reply.error), null);
            return;
        }
        if (reply.status < 200 || reply.status >= 300) {
            listener.onFailed(reply.status, reply.body, null);
            return;
        }
        HttpMoudleBase module;
        try {
            module = HttpMoudleBase.parse(plainBody);
        } catch (Exception e) {
            PDLog.e("bad reply: " + reply.body);
            listener.onFailed(reply.status, "bad reply", reply.body);
            return;
        }
        if (module.isSuccess()) {
            listener.onSuccess(reply.status, module);
        } else {
            listener.onFailed(module.getCode(), module.getMsg(), module);
        }
    }

    /**
     * Runs one request on the worker thread: listener.onStart() and then callback.onReply(...) are
     * posted to the main thread, in that order.
     */
    protected static void request(final String method, final String url, final String body,
                                  final String contentType, final Map<String, String> headers,
                                  final OnRequestListener<?> listener, final RawCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final RawReply reply = new RawReply();
                HttpURLConnection conn = null;
                try {
                    PDLog.d(method + " " + url);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIME_OUT_MS);
                    conn.setReadTimeout(TIME_OUT_MS);
                    conn.setUseCaches(false);
                    if (contentType != null) {
                        conn.setRequestProperty("Content-Type", contentType);
                    }
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    if (body != null) {
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(body.getBytes("UTF-8"));
                        os.close();
                    }
                    reply.status = conn.getResponseCode();
                    InputStream in = reply.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    reply.body = readAll(in);
                } catch (Exception e) {
                    PDLog.e(e);
                    reply.error = e;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReply(reply);
                    }
                });
            }
        });
    }

    private static String readAll(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
