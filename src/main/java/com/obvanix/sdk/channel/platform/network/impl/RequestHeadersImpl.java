/*
 * Builds the HTTP header map sent with each network action. Login-result verification gets null
 * instead of a map. The billing-key action gets a signed base set, and every other action gets
 * that set plus language, country and pdxv headers. Both builders sign the request body with the
 * app key from the shared platform config and return an empty map if signing throws.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestHeadersImpl implements RequestHeaders {


    @Override
    public Map<String, String> getHeaders(Object action, String url, String content) {
        switch ((NetworkAction) action) {
            case VERIFY_LOGIN_RESULT:
                return null;
            case GET_BILLING_KEY:
                // A null body becomes an empty string, so the signer always gets a string and the
                // sign covers an empty body.
                if (content == null) {
                    content = "";
                }
                return getKeyhead(content);
            default:
                if (content == null) {
                    content = "";
                }
                return signParams(content);
        }

    }

    private Map<String, String> getKeyhead(String content) {
        Map<String, String> paramsHead = new HashMap<String, String>();
        PlatformConfig config = InstanceCore.getConfig();
        String sign = "";
        try {
            sign = SignUtils.createGatewaySign(config.getAppKey(), content);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("sign error,please check params.");
            // When signing fails, the empty map is returned, so the request carries none of the
            // sign, app or channel headers.
            return paramsHead;
        }
        // A debug mode of 1 becomes "true", and any other value, such as 0 or 2, becomes "false".
        paramsHead.put("debug", String.valueOf((config.getDebugMode() == 1) ? true : false));
        paramsHead.put("tag", "123456");
        paramsHead.put("sign", sign);
        paramsHead.put("app_key", config.getAppKey()); //游戏app key
        paramsHead.put("media_channel_id", config.getCmbiAppId()); //媒体cmbi app id
        paramsHead.put("channel_id", config.getChannelId());
        paramsHead.put("clientVersion", config.getSdkVersionName()); //sdk版本
        // The ecid header is added only for this one channel id, and only when its channel
        // parameter is non-empty.
        if (config.getChannelId().equals("1000000002")) {
            if (!TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))){
                paramsHead.put("ecid", PlatformConfig.getChannelParam("ecid"));
            }
        }
        return paramsHead;
    }

    private Map<String, String> signParams(String content) {
        Map<String, String> paramsHead = new HashMap<String, String>();
        PlatformConfig config = InstanceCore.getConfig();
        String sign = "";
        try {
            sign = SignUtils.createGatewaySign(config.getAppKey(), content);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("sign error,please check params.");
            return paramsHead;
        }
        paramsHead.put("debug", String.valueOf((config.getDebugMode() == 1) ? true : false));
        paramsHead.put("tag", "123456");
        paramsHead.put("sign", sign);
        paramsHead.put("app_key", config.getAppKey()); //游戏app key
        paramsHead.put("media_channel_id", config.getCmbiAppId()); //媒体cmbi app id
        paramsHead.put("channel_id", config.getChannelId());
        paramsHead.put("clientVersion", config.getSdkVersionName()); //sdk版本
        // These three headers are what set this map apart from getKeyhead's. The other entries,
        // the signing and the failure handling are built the same way.
        paramsHead.put("lang", LangueManager.PD_SDK_DEFALUT_LANGUAGE);
        paramsHead.put("country", LangueManager.PD_SDK_DEFALUT_COUNTRY);
        paramsHead.put("pdxv", "1");
        if (config.getChannelId().equals("1000000002")) {
            if (!TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))){
                paramsHead.put("ecid", PlatformConfig.getChannelParam("ecid"));
            }
        }
        return paramsHead;
    }

}
