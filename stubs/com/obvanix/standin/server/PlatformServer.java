/*
 * Stand-in for the maker's servers (gateway, account, billing verify, BBS web, activation,
 * notice, version, download host): one small loopback HTTP server with in-memory state, used by
 * tests and by the start example. Routes live in one file per area (GatewayRoutes,
 * ActivationRoutes, WebRoutes, AccountRoutes, BillingRoutes).
 */
package com.obvanix.standin.server;

import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformServer {

    /** A route answers one request. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** One received request. Header names are lower case. */
    public static class Req {
        public String method;
        public String path;
        /** Raw (still URL-encoded) query string, "" when none. */
        public String rawQuery = "";
        /** Decoded query parameters. */
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] rawBody = new byte[0];
        /**
         * The body as text: decrypted with the pdxv scheme when header pdxv=1 and it decrypts,
         * else as sent (some pdxv=1 requests carry plain JSON).
         */
        public String body = "";
        PlatformServer server;

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String q(String name) {
            return query.get(name);
        }

        public String rawBodyString() {
            return new String(rawBody, StandardCharsets.UTF_8);
        }

        /** The body as JSON ({} when empty or not JSON). */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        /** True when the sign header matches SignUtils.createGatewaySign(app_key, query or raw body). */
        public boolean signOk() {
            String sign = header("sign");
            if (sign == null) return false;
            String content = rawQuery.isEmpty() ? rawBodyString() : rawQuery;
            try {
                return sign.equals(SignUtils.createGatewaySign(server.setting("app_key"), content));
            } catch (Exception e) {
                return false;
            }
        }
    }

    /** What a route sends back. */
    public static class Reply {
        public int status;
        public byte[] body;
        public String contentType;
        public Map<String, String> headers = new LinkedHashMap<>();
        /** When > 0 the body is written in 4 KB pieces with this pause between them. */
        public int chunkDelayMs;

        public Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        public static Reply json(Object json) {
            return new Reply(200, String.valueOf(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Reply bytes(int status, byte[] body, String contentType) {
            return new Reply(status, body, contentType);
        }

        public static Reply notFound() {
            return text(404, "not found");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Properties settings;
    private final Map<String, Route> exact = new ConcurrentHashMap<>();
    private final Map<String, Route> prefixes = new ConcurrentHashMap<>();
    private final List<Req> received = Collections.synchronizedList(new ArrayList<Req>());

    private final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Set<String> activatedUsers = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger(1000);
    /** Free shared state for routes (keys prefixed by area, e.g. "account.users"). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    private PlatformServer(int port, Properties settings) throws Exception {
        this.settings = settings == null ? new Properties() : settings;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /**
     * Starts the server on 127.0.0.1:port with all five route files registered. settings are the
     * SDK settings (at least app_key; sign_key for routes that check it).
     */
    public static PlatformServer start(int port, Properties settings) {
        try {
            PlatformServer s = new PlatformServer(port, settings);
            GatewayRoutes.register(s);
            ActivationRoutes.register(s);
            WebRoutes.register(s);
            AccountRoutes.register(s);
            BillingRoutes.register(s);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException("stand-in server failed to start on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL, e.g. http://127.0.0.1:18765 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String setting(String key) {
        return settings.getProperty(key, "");
    }

    /** Exact path route (path without query). */
    public void route(String path, Route r) {
        exact.put(path, r);
    }

    /** Route for every path starting with prefix (longest prefix wins; exact routes first). */
    public void routePrefix(String prefix, Route r) {
        prefixes.put(prefix, r);
    }

    /** A 200 reply whose body is text encrypted with the pdxv scheme (DesUtil, keyed by app_key). */
    public Reply pdxvReply(String plain) {
        return Reply.text(200, DesUtil.encrypt(plain, setting("app_key")));
    }

    /** Decrypts a pdxv text with the same scheme ("" on failure). */
    public String pdxvDecrypt(String cipher) {
        return DesUtil.decrypt(cipher, setting("app_key"));
    }

    // ---- shared in-memory state ----

    /** Issues a new token for a user. */
    public String issueToken(String userId) {
        String token = "tk" + UUID.randomUUID().toString().replace("-", "");
        tokenUsers.put(token, userId);
        return token;
    }

    /** The user a token was issued for, or null. */
    public String userOfToken(String token) {
        return token == null ? null : tokenUsers.get(token);
    }

    /** Makes a new order id for a user and goods id. */
    public String newOrder(String userId, String goodsId) {
        String id = "PD" + System.currentTimeMillis() + counter.incrementAndGet();
        orders.put(id, (userId == null ? "" : userId) + "|" + (goodsId == null ? "" : goodsId));
        return id;
    }

    /** True when the order id was made by newOrder. */
    public boolean hasOrder(String orderId) {
        return orderId != null && orders.containsKey(orderId);
    }

    /** Marks an order paid: a verified store receipt for it (or a test) does. */
    public void setPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** True when the order was marked paid. */
    public boolean isPaid(String orderId) {
        return orderId != null && paidOrders.contains(orderId);
    }

    /** Next number of a simple counter (for user ids and the like). */
    public int nextNumber() {
        return counter.incrementAndGet();
    }

    public void setActivated(String userId, boolean activated) {
        if (activated) activatedUsers.add(userId);
        else activatedUsers.remove(userId);
    }

    public boolean isActivated(String userId) {
        return userId != null && activatedUsers.contains(userId);
    }

    /** Every request received so far, in order (for tests). */
    public List<Req> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request received on a path, or null. */
    public Req last(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.equals(path)) return received.get(i);
            }
        }
        return null;
    }

    // ---- plumbing ----

    static Map<String, String> parseQuery(String q) {
        Map<String, String> map = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return map;
        for (String part : q.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8");
                map.put(k, v);
            } catch (Exception e) {
                // leave out what cannot be decoded
            }
        }
        return map;
    }

    private Route find(String path) {
        Route r = exact.get(path);
        if (r != null) return r;
        String best = null;
        for (String p : prefixes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        return best == null ? null : prefixes.get(best);
    }

    private void serve(HttpExchange ex) {
        try {
            Req req = new Req();
            req.server = this;
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            String rq = ex.getRequestURI().getRawQuery();
            req.rawQuery = rq == null ? "" : rq;
            req.query = parseQuery(req.rawQuery);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            req.rawBody = readAll(ex.getRequestBody());
            String text = req.rawBodyString();
            String plain = "1".equals(req.header("pdxv")) && !text.isEmpty() ? pdxvDecrypt(text) : "";
            req.body = plain.isEmpty() ? text : plain;
            received.add(req);

            Route r = find(req.path);
            Reply reply;
            try {
                reply = r == null ? Reply.notFound() : r.handle(req);
            } catch (Exception e) {
                reply = Reply.text(500, "error: " + e);
            }
            if (reply == null) reply = Reply.notFound();
            if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            byte[] body = reply.body == null ? new byte[0] : reply.body;
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream os = ex.getResponseBody();
                if (reply.chunkDelayMs <= 0) {
                    os.write(body);
                } else {
                    for (int off = 0; off < body.length; off += 4096) {
                        os.write(body, off, Math.min(4096, body.length - off));
                        os.flush();
                        if (off + 4096 < body.length) Thread.sleep(reply.chunkDelayMs);
                    }
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
