package com.obvanix.sdk.channel.platform.core.result;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON results the game receives.
 */
public class ResultHandle {

    /**
     * {"state_code":code,"message":msg,"data":data}; data is left out when null.
     */
    public static String getResult(int code, String msg, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("state_code", code);
            json.put("message", msg == null ? "" : msg);
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        return json.toString();
    }

    /**
     * The login result: state_code, message, data (a JSON object text holding every String entry
     * of the bundle), opcode (the user id, bundle "oid"), operators (the plug-in id, bundle
     * "operators", else bundle "opcode"), channel_id (bundle "channel_id", else the configured
     * one) and customparams (bundle "customparams", else "").
     */
    public static String getLoginResult(int code, String reason, Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("state_code", code);
            json.put("message", reason == null ? "" : reason);
            JSONObject data = new JSONObject();
            String channelId = InstanceCore.getConfig() == null ? "" : InstanceCore.getConfig().getChannelId();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof String) {
                        data.put(key, value);
                    }
                }
                json.put("opcode", bundle.getString("oid", ""));
                json.put("operators", bundle.getString("operators", bundle.getString("opcode", "")));
                json.put("channel_id", bundle.getString("channel_id", channelId));
                json.put("customparams", bundle.getString("customparams", ""));
            } else {
                json.put("opcode", "");
                json.put("operators", "");
                json.put("channel_id", channelId);
                json.put("customparams", "");
            }
            json.put("data", data.toString());
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        return json.toString();
    }
}
