package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests: the body goes out as JSON encrypted with the pdxv scheme (header pdxv=1),
 * like the gateway's; the reply comes back encrypted the same way and its code decides between
 * onSuccess and onFailed.
 */
public class PDResultConvertHttpRequest extends PDHttpBase {

    public static void PDDoPostEncryptAccountResult(Context context, String url, Map<String, String> body,
                                                    final OnRequestListener<HttpMoudleBase> listener) {
        String plain = new JSONObject(body).toString();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("pdxv", "1");
        request("POST", url, DesUtil.getPdxvSendString(plain), "text/plain; charset=utf-8", headers, listener,
                new RawCallback() {
                    @Override
                    public void onReply(RawReply reply) {
                        deliverModule(reply, DesUtil.getPdxvReceiveString(reply.body), listener);
                    }
                });
    }
}
