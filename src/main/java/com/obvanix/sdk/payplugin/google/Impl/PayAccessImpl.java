/*
 * Connects the host payment interfaces to the GoogleBillingHelper singleton. init stores the
 * context and config and sets up the helper. After that, doPay and doPayOoap start purchases, and
 * doStartGame and onResume query existing purchases. Each purchase path reads a PDPayItem from the
 * bundle under "pdpayItem", checks the product id's suffix, and maps the helper's success, failed
 * and cancel callbacks onto static PDPayCallback result codes. Numbered game event logs mark the
 * start of a purchase and most of its outcomes.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;

public class PayAccessImpl implements PDPayPluginInterface, PDPayGetProductListInterface, PDPayOOAPInterface {

    private PDPayPluginConfig paymentConfig;
    /**
     * Same value as GoogleBillingKit.OOAP_SUBIX, which is the constant doPayOoap tests against.
     */
    public final static String PD_OOAP_SUBIX = ".ooap";

    private Context mContext;
    private BillingClient billingClient;


    @Override
    public String handleProductList(Activity mContext, String productIds, final PDPayProductListCallback callback) {
        PDLog.d("调用到google的handleProductList start！");
        GoogleBillingHelper.getInstance().getGoogleProductList(productIds, callback);
        PDLog.d("调用到google的handleProductList end！");
        return null;
    }


    /**
     * google 平台 OOAP 商品购买
     */
    @Override
    public void doPayOoap(Activity activity, Bundle bundle) {
        PDLog.d("调用google doPayOoap start！");
        // There is no try in this method, so a bundle without "pdpayItem" throws at the next line.
        PDPayItem item = (PDPayItem) bundle.getSerializable("pdpayItem");

        final String goodsRegisterId = item.getGoodsRegisterId();
        final String mOrderID = item.getCallbackInfo();
        // Event 991 carries "orderId|registerId", for example "ord1|gem.ooap".
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "991", mOrderID + "|" + goodsRegisterId);
        // A null register id skips the type check and goes straight to the helper.
        if (null != goodsRegisterId) {//判断是否是OOAP类型商品
            // "Gem.OOAP" passes because the check lowercases. "gem.sub" fails here with event 992,
            // and no purchase is started.
            if (!GoogleBillingKit.isOOAPOrder(goodsRegisterId)) {
                PDLog.d("传入的商品类型不是OOAp");
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "992", mOrderID + "|" + goodsRegisterId);
                return;
            }
        }
        // The callback info is passed as the order id. The outcomes map to events 993, 994 and
        // 995, each logging only the order id.
        GoogleBillingHelper.getInstance().doPayOOAPP(goodsRegisterId, mOrderID, new GooglePayCallback() {
            @Override
            public void onSuccess(Purchase purchase, String msg, String serverMsg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "993", mOrderID);
            }

            @Override
            public void onFailed(Purchase purchase, String msg, String serverMsg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "994", mOrderID);

            }

            @Override
            public void onCancel(Purchase purchase, String msg, String serverMsg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_CANCEL);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "995", mOrderID);
            }
        });

    }


    @Override
    public void init(Context mContext, boolean isLandscape, Bundle data) {
        this.mContext = mContext;
        paymentConfig = (PDPayPluginConfig) data.getSerializable("pdpaypluginconfig");
        // Sets up the shared helper singleton that every other method here calls into.
        GoogleBillingHelper.getInstance().initGoogleBillingHelper(mContext);
    }


    @Override
    public void doPay(Context context, Bundle data) {
        PDPayItem item = (PDPayItem) data.getSerializable("pdpayItem");
        try {
            // A context that is not an Activity throws here. The catch below turns that into a
            // fail result with event 990.
            Activity activity = (Activity) context;
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "987", item.getCallbackInfo() + "|" + item.getGoodsRegisterId());

            // A ".sub" suffix, in any case, selects SUBS and anything else selects INAPP. An
            // ".ooap" id sent through this path is therefore bought as INAPP.
            String skuType;
            //判断是订阅商品还是普通商品
            if (GoogleBillingKit.isSubOrder(item.getGoodsRegisterId()))
                skuType = BillingClient.SkuType.SUBS;
            else
                skuType = BillingClient.SkuType.INAPP;
            PDLog.d("skutype is :" + skuType);

            // The item's callback info travels with the purchase as its order id.
            GoogleBillingHelper.getInstance().initiatePurchaseFlow(activity,
                    item.getGoodsRegisterId(), skuType, item.getCallbackInfo(), new GooglePayCallback() {
                        @Override
                        public void onSuccess(Purchase purchase, String msg, String serverMsg) {
                            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                        }

                        @Override
                        public void onFailed(Purchase purchase, String msg, String serverMsg) {
                            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                            // After a failure, existing purchases are queried again with the same
                            // false flag that onResume uses.
                            GoogleBillingHelper.getInstance().queryPurchases(false);
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "988", msg);
                        }

                        @Override
                        public void onCancel(Purchase purchase, String msg, String serverMsg) {
                            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_CANCEL);
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "989", msg);
                        }
                    });
        } catch (Exception e) {
            // This also catches an exception thrown synchronously by initiatePurchaseFlow, not
            // only one from the cast.
            PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "990", e.toString());
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    /**
     * 收到startGame ，查询OOAP信息
     */
    @Override
    public void doStartGame(Activity activity, PDPayUserInfo payUserInfo) {
        PDLog.d("收到startGame ，google billing sdk 开始查询OOAP信息");

        // This is the only call that queries purchases with the flag set to true.
        GoogleBillingHelper.getInstance().queryPurchases(true);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {


    }

    @Override
    public void onResume(Activity activity) {

        PDLog.d("onResume Time :" + System.currentTimeMillis());
        // Existing purchases are queried again on every resume.
        GoogleBillingHelper.getInstance().queryPurchases(false);

    }


    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }


}
