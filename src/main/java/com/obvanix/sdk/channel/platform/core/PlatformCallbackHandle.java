/*
 * Turns SDK outcomes into the JSON text the game's callback receives. Each public method builds a
 * data object, picks a state code from its PlatformMessage group with getCode, and passes the text
 * from ResultHandle.getResult to callBack. The game callback is static, shared by every sender,
 * and must be set before results go out.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.core.result.ResultHandle;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands SDK results to the game's callback.
 */
public class PlatformCallbackHandle {
    /**
     * Shared by all results; null until setGameCallback is called.
     */
    private static OnGameHandleCallback sGameCallback;

    public static void setGameCallback(OnGameHandleCallback callback) {
        sGameCallback = callback;
    }

    /**
     * Sends one result JSON (with its state_code) to the game.
     */
    public static void callBack(String json) {
        PlatformLog.d("callBack to game: " + json);
        // Without a callback the result is logged and lost, not queued for later.
        if (sGameCallback == null) {
            PlatformLog.e("game callback is not set, result dropped");
            return;
        }
        sGameCallback.onCommonResult(json);
    }

    /**
     * Builds the code from the group and result, takes the matching message, and sends data as
     * object text; a null data object leaves the "data" key out.
     */
    private static void callBack(int successCode, Result result, JSONObject data) {
        int code = PlatformMessage.getCode(successCode, result);
        callBack(ResultHandle.getResult(code, PlatformMessage.getContentByCode(code),
                data == null ? null : data.toString()));
    }

    /**
     * Pay verification: 500 / 501 with data {"uid","order_id","goods_id","goods_register_id"}.
     */
    public static void callBackPayVerify(Result result, String uid, String orderId, GoodsItem goodsItem) {
        JSONObject data = new JSONObject();
        try {
            data.put("uid", uid);
            data.put("order_id", orderId);
            // A null goods item sends only uid and order_id.
            if (goodsItem != null) {
                data.put("goods_id", goodsItem.getGoodsId());
                data.put("goods_register_id", goodsItem.getGoodsRegisterId());
            }
        } catch (JSONException e) {
            // A JSON error is only logged; the result still goes out with the keys put before it.
            PlatformLog.e(e);
        }
        // Example: FAILED gives 500 + 1 = 501 with the message "pay verify failed".
        callBack(PlatformMessage.PAY_VERIFY_SUCCESS, result, data);
    }

    /**
     * The web page closed: 1600 for SUCCESS and CANCEL, 1601 for FAILED, with data
     * {"action": the htmlType of the page (InstanceCore.getHtmlType())}; message is
     * "success", "cancel" or "failed".
     */
    public static void callBackOpenBBS(Result result, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("action", InstanceCore.getHtmlType());
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        // CANCEL is folded into SUCCESS here, so a closed or cancelled page both give 1600, while
        // the message still tells them apart through the result's name.
        Result webResult = result == Result.FAILED ? Result.FAILED : Result.SUCCESS;
        int code = PlatformMessage.getCode(PlatformMessage.WEBVIEW_SUCCESS, webResult);
        callBack(ResultHandle.getResult(code, result.name().toLowerCase(), data.toString()));
    }

    /**
     * A page shared to the game's chat: 1700 / 1701 with data = the page's share JSON.
     */
    public static void callBackSendPageToChatBBS(Result result, String json) {
        // Anything but SUCCESS, CANCEL included, gives 1701; json is passed through as the data
        // text, and a null json leaves "data" out.
        int code = PlatformMessage.getCode(PlatformMessage.BBS_SHARE_CHAT_SUCCESS, result == Result.SUCCESS ? Result.SUCCESS : Result.FAILED);
        callBack(ResultHandle.getResult(code, PlatformMessage.getContentByCode(code), json));
    }

    /**
     * A permission request ended: 1900 / 1901 with data {"type","customparams"}.
     */
    public static void callBackRequestPermission(Result result, String type, String customParams) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type == null ? "" : type);
            data.put("customparams", customParams == null ? "" : customParams);
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        // CANCEL counts as a denial, so it gives 1901 rather than 1902.
        callBack(PlatformMessage.PERMISSION_SUCCESS, result == Result.SUCCESS ? Result.SUCCESS : Result.FAILED, data);
    }
}
