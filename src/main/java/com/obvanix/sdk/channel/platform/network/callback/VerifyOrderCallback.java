/*
 * Handles the server's reply to one order's verification. A JSON reply whose "message" is
 * "success" reports a successful pay verification through PlatformCallbackHandle. A network error
 * re-sends the same request, with this same object as its callback, after a growing delay, and
 * reports a failed result once the retries run out. The retry counter lives on the instance, so
 * one instance must serve one order's whole retry chain.
 */
package com.obvanix.sdk.channel.platform.network.callback;

import android.os.Handler;
import android.os.Message;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONObject;

public class VerifyOrderCallback extends Handler implements OnNetworkCallBack<String, String> {

    private final String orderId;
    private final GoodsItem goodsItem;
    private final String uid;

    public VerifyOrderCallback(String uid, String orderId, GoodsItem goodsItem) {
        super();
        this.uid = uid;
        this.orderId = orderId;
        this.goodsItem = goodsItem;
    }

    @Override
    public void onHandlerResult(Object[] objs, HandleStatus status, String result) {
        PlatformLog.d(result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Any other reply, including one without "message", reports nothing, and a parse
            // exception is only logged.
            if (jsonObject.has("message") && jsonObject.getString("message").equals("success")) {
                PlatformCallbackHandle.callBackPayVerify(Result.SUCCESS, uid, orderId, goodsItem);
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }

    private int count = 1;

    @Override
    public void onHandlerError(Object[] objs, HandleStatus status, String message, HandleError error) {

        // count starts at 1 and RETRY_COUNT is 2, so the first two errors schedule retries after
        // 2000 ms and 4000 ms, and the third error reports FAILED.
        if (count > RETRY_COUNT) {
            PlatformCallbackHandle.callBackPayVerify(Result.FAILED, uid, orderId, goodsItem);
            return;
        }
        // The no-argument Handler constructor binds to the constructing thread's Looper, so this
        // object must be created on a thread that has one.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkPlatform.getInstance().requestVerifyOrder(orderId, goodsItem, VerifyOrderCallback.this);
            }
        }, count * RETRY_INTERVAL);
        count++;
    }

    @Override
    public void onHandlerFinish(Object[] objs, HandleStatus status) {

    }

    private static final int RETRY_INTERVAL = 2000;
    private static final int RETRY_COUNT = 2;


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }


}
