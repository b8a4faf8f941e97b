/*
 * Sends a Google Play purchase to the server for verification. ReceiptVerifyToBilling packs the
 * purchase's signature, original JSON and SDK version into a Base64 receipt. It adds the order id
 * and the current user, server and role fields, then hands the body to PDVerifyNewGoogleOrder.
 * That method rejects a null body, no network, or an empty device id with code 404, and shows a
 * message for the last two. Otherwise it builds the verify URL and posts through the inherited
 * PDDoPostBilling. The purchase object is handed back to VerifyPurchase on both success and
 * failure.
 */
package com.obvanix.sdk.payplugin.google.Impl.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.sdk.payplugin.google.Impl.utils.Base64;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDNewGooglePayRequest extends PDHttpBase {

    /**
     * listener is called on every early return, so it must not be null.
     */
    public static void PDVerifyNewGoogleOrder(Context context, final JSONObject jsonObject, final OnRequestListener<HttpMoudleBase> listener){
        if (jsonObject == null) {
            PDLog.e("payItem is null ,check");
            listener.onFailed(404, "parmas is null", null);
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "网络未连接，请检查网络连接", null);
            return;
        }

        if (SystemUtils.getDeviceId(context).isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "获取设备信息错误，设备不能获取", null);
            return;
        }

        // The domain comes from the app key and the PD_VERIFY_ORDER_PLATFORM_AMAZON constant. The
        // current time in milliseconds is appended as timeseed, so each request URL differs.
        final String url = PDHttpContants.getVerifyDomian(PDAppInfoUtils.getInstance().getPDAppKey(),
                                                            PDHttpContants.PD_VERIFY_ORDER_PLATFORM_AMAZON) + "?timeseed=" + System.currentTimeMillis();
        PDLog.d("验证订单URL：" + url);
        PDDoPostBilling(context,url,jsonObject,listener);
    }

    public static void ReceiptVerifyToBilling(final Purchase purchase, Context context, String orderId, final VerifyPurchase verifyPurchase){
        // The body looks like
        // {"receipt":"<base64>","pdOrderId":"...","user_id":...,"role_name":...}. The receipt is a
        // nested JSON object with sign, data and version.
        JSONObject jsonObject = new JSONObject();
        JSONObject receipt = new JSONObject();
        try {
            receipt.putOpt(Contants.SIGN_KEY,purchase.getSignature());
            receipt.putOpt(Contants.DATA_KEY,purchase.getOriginalJson());
            receipt.putOpt(Contants.VERSION_KEY,PDAppInfoUtils.getInstance().getPDSDKVersionName());
            // getBytes uses the platform default charset before the plugin's Base64 helper encodes
            // the result.
            jsonObject.putOpt(Contants.RECEIPT_KEY,Base64.encode(receipt.toString().getBytes()));
            // org.json putOpt skips null values, so a null or empty order id is sent as "" to keep
            // the pdOrderId key present.
            if (TextUtils.isEmpty(orderId)) {
                jsonObject.putOpt(Contants.PDORDERID_KEY,"");
            }else{
                jsonObject.putOpt(Contants.PDORDERID_KEY,orderId);
            }
            // These user fields are put with putOpt, so a null value drops its key. A null
            // getPayUserInfo() throws and ends in the catch below.
            jsonObject.putOpt(Contants.USER_ID_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid());
            jsonObject.putOpt(Contants.GROUP_NAME_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getServerName());
            jsonObject.putOpt(Contants.GROUP_ID_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getServerId());
            jsonObject.putOpt(Contants.ROLE_ID_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId());
            jsonObject.putOpt(Contants.ROLE_NAME_KEY,PDAppInfoUtils.getInstance().getPayUserInfo().getRolename());

            PDVerifyNewGoogleOrder(context, jsonObject, new OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int responseCode, HttpMoudleBase responseBody) {
                    // The result rests on which listener path runs; the response body is not read
                    // here.
                    verifyPurchase.onverifySuccess(purchase);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg, Object extra) {
                    // For example, no network gives "code:404|content:" followed by the network
                    // message.
                    verifyPurchase.onverifyFailed(purchase,"code:" + errorCode + "|" + "content:" + errorMsg);
                }


            });
        } catch (Exception e) {
            PDLog.e(e);
            // Any exception while building the body is reported as a failed verification, prefixed
            // with "Exception:".
            verifyPurchase.onverifyFailed(purchase,"Exception:" + e.toString());
        }

    }

    /**
     * JSON key names for the verification body and the nested receipt.
     */
    public static class Contants{

        public static final String SIGN_KEY = "sign";
        public static final String DATA_KEY = "data";
        public static final String VERSION_KEY = "version";
        public static final String PDORDERID_KEY = "pdOrderId";
        public static final String RECEIPT_KEY = "receipt";
        public static final String USER_ID_KEY = "user_id";
        public static final String GROUP_NAME_KEY = "group_name";
        public static final String GROUP_ID_KEY = "group_id";
        public static final String ROLE_ID_KEY = "role_id";
        public static final String ROLE_NAME_KEY = "role_name";
        /**
         * Holds the same string as PDORDERID_KEY.
         */
        public static final String ORDER_KEY = "pdOrderId";

    }
}
