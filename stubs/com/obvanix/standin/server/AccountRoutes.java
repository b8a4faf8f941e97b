/* Stand-in for the maker's servers: the Account routes of the loopback server (see PlatformServer). */
package com.obvanix.standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Account and user-center routes. Requests are POSTs of pdxv-encrypted JSON; replies are
 * pdxv-encrypted {"code":n,"msg":"..","data":..} with code 0 for success (the pop-up message
 * route is a plain GET with a plain JSON reply).
 * State in s.state: "account.users" (user id -> field map: device, account_type, mobile, email,
 * password, third.<platform>), "account.codes" (mobile -> SMS code sent), "account.mails"
 * (one "email|userid" line per mail sent), "account.popmsgs" (JSONArray of messages).
 */
class AccountRoutes {
    static final String GUEST_TYPE = "guest_acc_type";

    static final int OK = 0;
    static final int BAD_PARAMS = 1001;
    static final int BAD_TOKEN = 1002;
    static final int PHONE_ALREADY_BOUND = 1010;
    static final int WRONG_CODE = 1011;
    static final int NO_PHONE = 1012;
    static final int NO_EMAIL = 1013;
    static final int WRONG_PASSWORD = 1020;
    static final int NOT_GUEST = 1030;
    static final int THIRD_ID_TAKEN = 1031;
    static final int UNKNOWN_QR_TOKEN = 1040;

    private static final Random RANDOM = new Random();

    static void register(final PlatformServer s) throws Exception {
        final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
        final Map<String, String> codes = new ConcurrentHashMap<>();
        final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
        JSONArray popMsgs = new JSONArray();
        popMsgs.put(new JSONObject().put("id", 1).put("title", "Welcome").put("content", "Welcome to the game."));
        s.state.put("account.users", users);
        s.state.put("account.codes", codes);
        s.state.put("account.mails", mails);
        s.state.put("account.popmsgs", popMsgs);

        s.route("/account/guest/login", req -> {
            String device = req.json().optString("device");
            if (device.isEmpty()) return reply(s, BAD_PARAMS, "device required", null);
            String userId = null;
            for (Map.Entry<String, Map<String, String>> e : users.entrySet()) {
                if (device.equals(e.getValue().get("device"))) userId = e.getKey();
            }
            if (userId == null) {
                userId = String.valueOf(s.nextNumber());
                Map<String, String> user = new ConcurrentHashMap<>();
                user.put("device", device);
                user.put("account_type", GUEST_TYPE);
                users.put(userId, user);
            }
            return reply(s, OK, "ok", new JSONObject().put("userid", userId)
                    .put("token", s.issueToken(userId)).put("account_type", users.get(userId).get("account_type")));
        });

        s.route("/account/usercenter/info", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            JSONObject bind = new JSONObject();
            for (Map.Entry<String, String> e : user.entrySet()) {
                if (e.getKey().startsWith("third.")) bind.put(e.getKey().substring(6), e.getValue());
            }
            return reply(s, OK, "ok", new JSONObject().put("userid", b.optString("userid"))
                    .put("account_type", user.get("account_type")).put("mobile", opt(user, "mobile"))
                    .put("email", opt(user, "email")).put("bind", bind));
        });

        s.route("/account/usercenter/bindphone/code", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            if (user.containsKey("mobile")) return reply(s, PHONE_ALREADY_BOUND, "a phone is already bound", null);
            return sendCode(s, codes, b.optString("mobile"));
        });

        s.route("/account/usercenter/bindphone", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            if (user.containsKey("mobile")) return reply(s, PHONE_ALREADY_BOUND, "a phone is already bound", null);
            if (b.optString("password").isEmpty()) return reply(s, BAD_PARAMS, "password required", null);
            if (!takeCode(codes, b)) return reply(s, WRONG_CODE, "wrong code", null);
            user.put("mobile", b.optString("mobile"));
            user.put("password", b.optString("password"));
            return reply(s, OK, "ok", null);
        });

        s.route("/account/usercenter/rebindphone/code", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            if (!user.containsKey("mobile")) return reply(s, NO_PHONE, "no phone bound", null);
            return sendCode(s, codes, b.optString("mobile"));
        });

        s.route("/account/usercenter/rebindphone", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            if (!user.containsKey("mobile")) return reply(s, NO_PHONE, "no phone bound", null);
            if (!takeCode(codes, b)) return reply(s, WRONG_CODE, "wrong code", null);
            user.put("mobile", b.optString("mobile"));
            return reply(s, OK, "ok", null);
        });

        s.route("/account/usercenter/bindemail", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            if (b.optString("email").isEmpty() || b.optString("password").isEmpty()) {
                return reply(s, BAD_PARAMS, "email and password required", null);
            }
            user.put("email", b.optString("email"));
            user.put("password", b.optString("password"));
            return reply(s, OK, "ok", null);
        });

        s.route("/account/usercenter/rebindemail", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            if (!user.containsKey("email")) return reply(s, NO_EMAIL, "no email bound", null);
            if (b.optString("email").isEmpty()) return reply(s, BAD_PARAMS, "email required", null);
            user.put("email", b.optString("email"));
            return reply(s, OK, "ok", null);
        });

        s.route("/account/usercenter/sendemail", req -> {
            JSONObject b = req.json();
            if (auth(s, users, b) == null) return badToken(s);
            if (b.optString("email").isEmpty()) return reply(s, BAD_PARAMS, "email required", null);
            mails.add(b.optString("email") + "|" + b.optString("userid"));
            return reply(s, OK, "ok", null);
        });

        s.route("/account/usercenter/changepwd", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            if (b.optString("newpwd").isEmpty()) return reply(s, BAD_PARAMS, "new password required", null);
            if (!b.optString("oldpwd").equals(user.get("password"))) {
                return reply(s, WRONG_PASSWORD, "wrong old password", null);
            }
            user.put("password", b.optString("newpwd"));
            return reply(s, OK, "ok", null);
        });

        s.route("/usercenter/popmsg", req -> PlatformServer.Reply.json(new JSONObject().put("code", OK)
                .put("msg", "ok").put("data", s.state.get("account.popmsgs"))));

        s.route("/account/bind/third", req -> {
            JSONObject b = req.json();
            Map<String, String> user = auth(s, users, b);
            if (user == null) return badToken(s);
            String platform = b.optString("platform");
            String thirdId = b.optString("thirdid");
            if (platform.isEmpty() || thirdId.isEmpty()) return reply(s, BAD_PARAMS, "platform and thirdid required", null);
            if (!GUEST_TYPE.equals(user.get("account_type"))) return reply(s, NOT_GUEST, "not a guest account", null);
            for (Map<String, String> other : users.values()) {
                if (thirdId.equals(other.get("third." + platform))) {
                    return reply(s, THIRD_ID_TAKEN, "already bound to another account", null);
                }
            }
            user.put("third." + platform, thirdId);
            user.put("account_type", platform + "_acc_type");
            return reply(s, OK, "ok", new JSONObject().put("userid", b.optString("userid"))
                    .put("account_type", user.get("account_type")));
        });

        s.route("/account/qrlogin/confirm", req -> {
            JSONObject b = req.json();
            if (auth(s, users, b) == null) return reply(s, BAD_TOKEN, "token invalid", null);
            if (s.userOfToken(b.optString("qrtoken")) == null) return reply(s, UNKNOWN_QR_TOKEN, "unknown token", null);
            return reply(s, OK, "ok", new JSONObject().put("userid", b.optString("userid")));
        });
    }

    /** The user whose id is b.userid, when b.token was issued for it; else null. */
    private static Map<String, String> auth(PlatformServer s, Map<String, Map<String, String>> users, JSONObject b) {
        String userId = b.optString("userid");
        if (userId.isEmpty() || !userId.equals(s.userOfToken(b.optString("token")))) return null;
        return users.get(userId);
    }

    private static PlatformServer.Reply sendCode(PlatformServer s, Map<String, String> codes, String mobile) throws Exception {
        if (mobile.isEmpty()) return reply(s, BAD_PARAMS, "mobile required", null);
        codes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return reply(s, OK, "ok", null);
    }

    /** True (and the code used up) when b.code is the code sent to b.mobile. */
    private static boolean takeCode(Map<String, String> codes, JSONObject b) {
        String sent = codes.get(b.optString("mobile"));
        if (sent == null || !sent.equals(b.optString("code"))) return false;
        codes.remove(b.optString("mobile"));
        return true;
    }

    private static String opt(Map<String, String> user, String key) {
        String v = user.get(key);
        return v == null ? "" : v;
    }

    private static PlatformServer.Reply badToken(PlatformServer s) throws Exception {
        return reply(s, BAD_TOKEN, "token invalid", null);
    }

    private static PlatformServer.Reply reply(PlatformServer s, int code, String msg, Object data) throws Exception {
        JSONObject r = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) r.put("data", data);
        return s.pdxvReply(r.toString());
    }
}
