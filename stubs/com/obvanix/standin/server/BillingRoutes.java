/* Stand-in for the maker's servers: the Billing routes of the loopback server (see PlatformServer). */
package com.obvanix.standin.server;

import com.obvanix.utils.config.PDHttpContants;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class BillingRoutes {

    static final int CODE_BAD_RECEIPT = 1001;
    static final int CODE_UNKNOWN_ORDER = 1002;

    /**
     * Google Play receipt verification, POST JSON {receipt, pdOrderId, user_id, group_name,
     * group_id, role_id, role_name} to the verify route of the app key. receipt = Base64 of
     * {sign, data: the purchase JSON, version}. pdOrderId must be an order this server issued, or
     * "" (recovery and OOAP). Answers {"code":0,"msg":"success","data":{order_id, purchase_token}},
     * or code 1001 (receipt invalid) / 1002 (order not found).
     */
    static void register(final PlatformServer s) {
        String path = PDHttpContants.PD_VERIFY_ORDER_URL + PDHttpContants.PD_VERIFY_ORDER_PLATFORM_AMAZON + "/" + s.setting("app_key");
        s.route(path, req -> {
            JSONObject body = req.json();
            JSONObject purchase;
            try {
                JSONObject receipt = new JSONObject(new String(Base64.getDecoder().decode(body.getString("receipt")), StandardCharsets.UTF_8));
                if (receipt.optString("sign").isEmpty()) throw new Exception("no sign");
                purchase = new JSONObject(receipt.getString("data"));
                if (purchase.optString("purchaseToken").isEmpty()) throw new Exception("no purchase token");
            } catch (Exception e) {
                return reply(CODE_BAD_RECEIPT, "receipt invalid", null);
            }
            String orderId = body.optString("pdOrderId");
            if (!orderId.isEmpty() && !s.hasOrder(orderId)) {
                return reply(CODE_UNKNOWN_ORDER, "order not found", null);
            }
            if (!orderId.isEmpty()) {
                s.setPaid(orderId);
            }
            JSONObject data = new JSONObject().put("order_id", orderId).put("purchase_token", purchase.getString("purchaseToken"));
            return reply(0, "success", data);
        });
    }

    private static PlatformServer.Reply reply(int code, String msg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) json.put("data", data);
        return PlatformServer.Reply.json(json);
    }
}
