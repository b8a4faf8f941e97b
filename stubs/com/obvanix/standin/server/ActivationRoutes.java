/* Stand-in for the maker's servers: the Activation routes of the loopback server (see PlatformServer).
   POST /activity/cmn/activate/activate.do with plain JSON {appkey,userid,card_code,language_code,card_channel}, signed like every gateway request.
   Valid codes are in state "act.codes" (a Set, empty: the stand-in issues no code; a test adds its own);
   each code works once and marks its user activated (read by the gateway's verify-token route). */
package com.obvanix.standin.server;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class ActivationRoutes {
    static final String CODES = "act.codes";

    static void register(PlatformServer s) {
        s.state.put(CODES, Collections.synchronizedSet(new HashSet<String>()));

        s.route("/activity/cmn/activate/activate.do", req -> {
            JSONObject body = req.json();
            String userId = body.optString("userid");
            String code = body.optString("card_code");
            if (!"POST".equals(req.method) || !req.signOk() || !s.setting("app_key").equals(body.optString("appkey")) || userId.isEmpty()) {
                return PlatformServer.Reply.json(reply("0", "0", "Bad request"));
            }
            @SuppressWarnings("unchecked")
            Set<String> valid = (Set<String>) s.state.get(CODES);
            if (!valid.remove(code)) {
                return PlatformServer.Reply.json(reply("1", "0", "This code is not valid or has been used."));
            }
            s.setActivated(userId, true);
            return PlatformServer.Reply.json(reply("1", "1", "Activated."));
        });
    }

    private static JSONObject reply(String status, String info, String msg) throws Exception {
        return new JSONObject().put("status", status).put("info", info).put("data", new JSONObject().put("msg", msg));
    }
}
