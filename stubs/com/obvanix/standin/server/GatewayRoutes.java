/*
 * Stand-in for the maker's servers: the gateway routes of the loopback server (see
 * PlatformServer): product list, create and verify order (success only for a paid order), verify
 * token, notice node, new version.
 * Every route checks the sign header; pdxv bodies arrive decrypted in Req.body.
 * State keys read here: "gateway.latest_version" (String, default "1.2.2"),
 * "gateway.update_level" (Integer, default 1), "gateway.update_type" (String, default "url"),
 * "gateway.notice.<node>" (Integer, default 1).
 */
package com.obvanix.standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class GatewayRoutes {

    static final String PRODUCTS_FILE = "stubs/com/obvanix/standin/server/products.json";

    static void register(final PlatformServer s) {
        s.route("/product/list.json", signed(new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                JSONObject reply = new JSONObject();
                reply.put("status", 1);
                reply.put("message", "success");
                reply.put("data", new JSONArray(products()));
                return s.pdxvReply(reply.toString());
            }
        }));
        s.route("/order/create.json", signed(new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                JSONObject body = req.json();
                JSONObject reply = new JSONObject();
                if (body.optString("goods_id").isEmpty()) {
                    reply.put("status", 0);
                    reply.put("message", "goods_id missing");
                    return PlatformServer.Reply.json(reply);
                }
                JSONObject data = new JSONObject();
                data.put("order_id", s.newOrder(body.optString("uid"), body.optString("goods_id")));
                reply.put("status", 1);
                reply.put("message", "success");
                reply.put("data", data);
                return PlatformServer.Reply.json(reply);
            }
        }));
        s.route("/order/verify.json", signed(new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                String orderId = req.json().optString("order_id");
                boolean paid = s.isPaid(orderId);
                JSONObject reply = new JSONObject();
                reply.put("status", paid ? 1 : 0);
                reply.put("message", paid ? "success" : s.hasOrder(orderId) ? "order not paid" : "order not found");
                return PlatformServer.Reply.json(reply);
            }
        }));
        s.route("/cs/verifyToken.json", signed(new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                String token = tokenOf(req.json());
                String uid = s.userOfToken(token);
                JSONObject reply = new JSONObject();
                if (uid == null) {
                    reply.put("status", 0);
                    reply.put("message", "invalid token");
                } else {
                    reply.put("status", 1);
                    reply.put("message", "success");
                    reply.put("userid", uid);
                    reply.put("activation", s.isActivated(uid) ? 1 : 0);
                }
                return s.pdxvReply(reply.toString());
            }
        }));
        s.route("/notice/node.json", signed(new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                String node = req.q("node") == null ? "" : req.q("node");
                Object status = s.state.get("gateway.notice." + node);
                JSONObject data = new JSONObject();
                data.put("node", node);
                data.put("status", status instanceof Integer ? (Integer) status : 1);
                JSONObject reply = new JSONObject();
                reply.put("status", 1);
                reply.put("message", "success");
                reply.put("data", data);
                return PlatformServer.Reply.json(reply);
            }
        }));
        s.route("/version/latest.json", signed(new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                Object latest = s.state.get("gateway.latest_version");
                String newest = latest instanceof String ? (String) latest : "1.2.2";
                String asked = req.q("version") == null ? "" : req.q("version");
                JSONObject data = new JSONObject();
                if (compareVersions(newest, asked) > 0) {
                    Object level = s.state.get("gateway.update_level");
                    data.put("app_id", 1);
                    data.put("app_name", "update");
                    data.put("app_new_version", newest);
                    data.put("app_size", 0);
                    data.put("package_id", req.q("package") == null ? "" : req.q("package"));
                    data.put("update_level", level instanceof Integer ? (Integer) level : 1);
                    Object type = s.state.get("gateway.update_type");
                    data.put("update_type", type instanceof String ? (String) type : "url");
                    data.put("update_title", "New version " + newest);
                    data.put("update_description", "Version " + newest + " is available.");
                    data.put("download_url", s.setting("download_url") + "/download/app-" + newest + ".apk");
                }
                JSONObject reply = new JSONObject();
                reply.put("status", 1);
                reply.put("message", "success");
                reply.put("data", data);
                return PlatformServer.Reply.json(reply);
            }
        }));
    }

    /** Answers 403 when the sign header does not match. */
    static PlatformServer.Route signed(final PlatformServer.Route route) {
        return new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                if (!req.signOk()) {
                    return PlatformServer.Reply.text(403, "{\"status\":0,\"message\":\"sign error\"}");
                }
                return route.handle(req);
            }
        };
    }

    /** The token of a verify-token body: {"data": <login data, as object or text>, ...}. */
    static String tokenOf(JSONObject body) {
        Object data = body.opt("data");
        JSONObject login = data instanceof JSONObject ? (JSONObject) data : null;
        if (data instanceof String) {
            try {
                login = new JSONObject((String) data);
            } catch (Exception e) {
                return (String) data;
            }
        }
        return login == null ? null : login.optString("token", null);
    }

    static String products() throws Exception {
        InputStream in = GatewayRoutes.class.getResourceAsStream("products.json");
        if (in != null) {
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        }
        return new String(Files.readAllBytes(new File(PRODUCTS_FILE).toPath()), StandardCharsets.UTF_8);
    }

    /** Compares dotted versions numerically ("" is older than anything). */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
