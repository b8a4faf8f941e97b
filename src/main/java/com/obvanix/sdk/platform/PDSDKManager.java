/*
 * The single entry point the game calls for SDK work. init builds config, network, database,
 * crash, push, customer service, activation, permissions, the plug-in lists and the pay plug-in,
 * then starts an update check. Account, goods, pay, page, notice, share, review and event calls go
 * through server requests and the plug-ins. Each outcome is sent via PlatformCallbackHandle with
 * PlatformMessage's success code or that code's failure variant. The callback wrapper installed in
 * init lets analysis plug-ins count a pay success, recorded in mPayGoods by pay, before the game
 * sees it.
 */
package com.obvanix.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.httpResquest.PDResultConvertHttpRequest;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.BBSWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCrashServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCustomerServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.core.result.ResultHandle;
import com.obvanix.sdk.channel.platform.interfaces.ActCodeCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.ActCodeUtils;
import com.obvanix.sdk.channel.platform.tools.AdeventUtils;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's trunk: joins the platform parts (config, requests, account, activation, pay plug-in,
 * push, customer service, third plug-ins, web pages) and reports every result to the game as JSON
 * with a state_code through PlatformCallbackHandle. init must run first; the lifecycle forwards do
 * nothing before it.
 */
public class PDSDKManager {
    /** The channel plug-in's id (the opcode ActCodeUtils sends too), the "operators" of the login result. */
    private static final String PLUGIN_ID = "10001";
    /** A channel's own third plug-in is looked up by this name; without it the empty one serves. */
    private static final String THIRD_PLUGIN_PKG = "com.obvanix.sdk.third.plugin";
    private static final String THIRD_PLUGIN_NAME = "ThirdPluginImpl";
    /**
     * The failure result is this code plus one, 1106, sent as USER_CENTER_SUCCESS + 1.
     */
    private static final int USER_CENTER_SUCCESS = 1105;

    private static final PDSDKManager ourInstance = new PDSDKManager();

    /**
     * The activity given to init. Account, pay, push, share and user-center calls all use it.
     */
    private Activity mActivity;
    /**
     * Saved from init; callWebView uses it to fix each page's orientation.
     */
    private boolean mIsLandscape;
    /**
     * Set only after every step in init's try block has run. A failed init leaves it false, and
     * the lifecycle forwards stay off.
     */
    private boolean mInited = false;
    private PayAccessImpl mPayPlugin;
    /**
     * The order of the list is the order of every forward: AdeventUtils first, then the third
     * plug-in.
     */
    private final List<ThirdPluginlAccessible> mPlugins = new ArrayList<ThirdPluginlAccessible>();
    private final List<AnalysisAccessible> mAnalysis = new ArrayList<AnalysisAccessible>();
    /**
     * The last product list from getProductsList. pay reads goods numbers from it, and payGiftCard
     * looks its goods up in it.
     */
    private List<GoodsItem> mGoodsList;
    /** The goods of the last pay; its success is counted by the analysis plug-ins. */
    private GoodsItem mPayGoods;

    public static PDSDKManager getInstance() {
        return ourInstance;
    }

    private PDSDKManager() {
    }

    public void init(Activity activity, boolean isLandscape, final OnGameHandleCallback callback) {
        mActivity = activity;
        mIsLandscape = isLandscape;
        // The game's callback is wrapped before anything else, so even results sent during init
        // pass through countPaidGoods.
        PlatformCallbackHandle.setGameCallback(new OnGameHandleCallback() {
            @Override
            public void onPlatformConfig(PlatformConfigAble config) {
                callback.onPlatformConfig(config);
            }

            @Override
            public void onCommonResult(String json) {
                try {
                    // A failure to count, for example on text that is not JSON, is logged and
                    // never keeps the result from the game.
                    countPaidGoods(json);
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                callback.onCommonResult(json);
            }
        });
        try {
            Context ctx = activity.getApplicationContext();
            MBIServiceManager.init(ctx);
            ResourcesUtil.init(ctx);
            PlatformConfig config = new PlatformConfig(ctx);
            InstanceCore.setConfig(config);
            LangueManager.initLangue(ctx);
            // Network debugging is on only when the config's debug mode is 1; any other value
            // turns it off.
            NetworkCenter.getInstance().initialize(ctx, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl())
                    .configNetwork(config.getDebugMode() == 1, "PDSDK");
            PDDBManager.getInstance().init(ctx);

            PDCrashServicePlugin.init(ctx, config.getDebugMode() == 1);
            PDPushServicePlugin.onPushInit(ctx, 0);
            PDCustomerServicePlugin.init(activity, 0);
            ActCodeUtils.getInstance().init(activity, config, new ChannelAccessible() {
            });
            PermissionCheckUtils.getInstance().initPermissionUtils(activity);

            // Both lists are cleared first, so calling init again does not add each plug-in twice.
            mPlugins.clear();
            mAnalysis.clear();
            mPlugins.add(AdeventUtils.getInstance());
            mAnalysis.add(AdeventUtils.getInstance());
            // Added after AdeventUtils, so each forward reaches AdeventUtils before the third
            // plug-in.
            mPlugins.add((ThirdPluginlAccessible) ClassUtils.createNewInstance(THIRD_PLUGIN_PKG,
                    ThirdPluginEmptyImpl.class.getName(), THIRD_PLUGIN_NAME));
            for (ThirdPluginlAccessible plugin : mPlugins) {
                plugin.init(activity, config);
            }

            mPayPlugin = new PayAccessImpl();
            Bundle payBundle = new Bundle();
            payBundle.putSerializable("pdpaypluginconfig", new PDPayPluginConfig());
            mPayPlugin.init(activity, isLandscape, payBundle);

            mInited = true;
            // The config reaches the game through its own callback, not the wrapper, and before
            // the init result is sent.
            callback.onPlatformConfig(config);
            sendResult(PlatformMessage.INIT_SUCCESS, null);
        } catch (Exception e) {
            PlatformLog.e(e);
            // On failure the exception text becomes the data of INIT's failure code. mInited stays
            // false, and the early return skips the update check.
            sendResult(PlatformMessage.getCode(PlatformMessage.INIT_SUCCESS, Result.FAILED), e.toString());
            return;
        }
        // The update check runs only after a successful init, since it reads the config set above.
        PDPlatformUpdateManager.getInstance().checkUpdate(activity);
    }

    /**
     * A pay success counts the paid goods for the analysis plug-ins, before the game learns it.
     */
    private void countPaidGoods(String json) throws Exception {
        // Counts only when a pay is pending and the result's state_code equals PAY_SUCCESS.
        // Clearing mPayGoods makes one pay count once. Any other result, including a failed pay,
        // leaves mPayGoods in place.
        if (mPayGoods != null && new JSONObject(json).optInt("state_code") == PDPayCallback.PAY_SUCCESS) {
            for (AnalysisAccessible analysis : mAnalysis) {
                analysis.onCallAnysis(AdeventUtils.ANALYSIS_PAYCALLBACK_CODE, mPayGoods);
            }
            mPayGoods = null;
        }
    }

    // ------------------------------------------------------------------ account

    /**
     * Guest login with this device, then the activation gate; customparams comes back in the
     * result.
     */
    public void login(final String customparams) {
        Map<String, String> body = new HashMap<String, String>();
        // Needs the config from init. The device id alone identifies the guest.
        body.put("device", InstanceCore.getConfig().getDeviceId());
        PDResultConvertHttpRequest.PDDoPostEncryptAccountResult(mActivity,
                PDHttpContants.getAccountDomain(PDHttpContants.PD_GUEST_LOGIN_URL), body,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, HttpMoudleBase result) {
                        final String userId;
                        final String token;
                        try {
                            // getString throws when userid or token is missing, so such a reply
                            // takes the failure path instead of saving an empty account.
                            JSONObject data = new JSONObject(result.getData());
                            userId = data.getString("userid");
                            token = data.getString("token");
                            // account_type falls back to the guest type when absent. The account
                            // is saved before activation, so a refused activation leaves it
                            // stored.
                            PDDBManager.getInstance().saveLoginAcc(new PdAccBean(userId, token,
                                    data.optString("account_type", PdAccBean.GUEST_ACC_TYPE)));
                        } catch (Exception e) {
                            PlatformLog.e(e);
                            loginFailed(customparams, "login reply error");
                            return;
                        }
                        InstanceCore.setPd_token(token);
                        InstanceCore.setUserId(userId);
                        Bundle act = new Bundle();
                        act.putString("token", token);
                        act.putString("oid", userId);
                        // Activation decides the outcome. Login is reported as a success only when
                        // ActCodeUtils accepts, and its refusal becomes a login failure carrying
                        // its message.
                        ActCodeUtils.getInstance().sendActRequest(act, new ActCodeCallback() {
                            @Override
                            public void onSuccess(String msg, int code) {
                                loginSucceeded(token, userId, customparams);
                            }

                            @Override
                            public void onFailed(String msg, int code) {
                                loginFailed(customparams, msg);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg, Object extra) {
                        loginFailed(customparams, msg);
                    }
                });
    }

    private void loginSucceeded(String token, String userId, String customparams) {
        // Plug-ins, analysis, push and customer service all learn of the login before the game's
        // result is sent.
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.login(mActivity, false);
        }
        for (AnalysisAccessible analysis : mAnalysis) {
            analysis.onCallAnysis(AdeventUtils.ANALYSIS_LOGINCALLBACK_CODE, null);
        }
        PDPushServicePlugin.onPushlogin(mActivity, false);
        PDCustomerServicePlugin.login(mActivity);

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("oid", userId);
        bundle.putString("operators", PLUGIN_ID);
        bundle.putString("channel_id", InstanceCore.getConfig().getChannelId());
        bundle.putString("customparams", customparams);
        PlatformCallbackHandle.callBack(ResultHandle.getLoginResult(PlatformMessage.LOGIN_SUCCESS,
                PlatformMessage.getContentByCode(PlatformMessage.LOGIN_SUCCESS), bundle));
    }

    private void loginFailed(String customparams, String msg) {
        // The failure bundle carries only customparams and the message, with no token or user id.
        int code = PlatformMessage.getLoginCode(Result.FAILED);
        Bundle bundle = new Bundle();
        bundle.putString("customparams", customparams);
        bundle.putString("msg", msg);
        PlatformCallbackHandle.callBack(ResultHandle.getLoginResult(code, PlatformMessage.getContentByCode(code), bundle));
    }

    /**
     * Forgets the logged-in account everywhere; the game learns it from 200.
     */
    public void logout(String customparams) {
        // Clears the stored account, then the session, push, customer service and plug-ins. No
        // server request is made.
        PDDBManager.getInstance().clearLoginAcc();
        InstanceCore.setPd_token("");
        InstanceCore.setUserId("");
        PDPushServicePlugin.onPushlogout(mActivity);
        PDCustomerServicePlugin.logout(mActivity);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.logout(mActivity);
        }
        // customparams becomes the data of the logout result.
        sendResult(PlatformMessage.LOGOUT_SUCCESS, customparams);
    }

    /**
     * The user-center info of the stored account; the reply's data reaches the game as 1105
     * (1106 on failure).
     */
    public void userCenter() {
        PdAccBean acc = PDDBManager.getInstance().getLoginAcc();
        // With no stored account, 1106 is sent with null data and no request is made.
        if (acc == null) {
            PlatformLog.e("user center without a logged-in account");
            sendResult(USER_CENTER_SUCCESS + 1, null);
            return;
        }
        PDUserCenterRequest.PDGetUserCenterInfo(mActivity, acc.getmToken(), acc.getmUserID(),
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, HttpMoudleBase result) {
                        // The reply's data string is forwarded as it is.
                        sendResult(USER_CENTER_SUCCESS, result.getData());
                    }

                    @Override
                    public void onFailed(int code, String msg, Object extra) {
                        sendResult(USER_CENTER_SUCCESS + 1, msg);
                    }
                });
    }

    /**
     * Confirms a QR-code login token (scanned by the game) for the logged-in account, with that
     * account's token: 1800, or 1801 when there is no such account or the server refuses it.
     */
    public void doStartQRLogin(String qrToken) {
        PdAccBean acc = PDDBManager.getInstance().getLoginAcc();
        if (acc == null) {
            PlatformLog.e("QR login without a logged-in account");
            sendResult(PlatformMessage.getCode(PlatformMessage.QRCODE_LOGIN_SUCCESS, Result.FAILED), null);
            return;
        }
        Map<String, String> body = new HashMap<String, String>();
        body.put("qrtoken", qrToken);
        // The stored account's token and user id are sent, not InstanceCore's session values.
        body.put("token", acc.getmToken());
        body.put("userid", acc.getmUserID());
        PDResultConvertHttpRequest.PDDoPostEncryptAccountResult(mActivity,
                PDHttpContants.getAccountDomain(PDHttpContants.PD_QR_LOGIN_CONFIRM_URL), body,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int code, HttpMoudleBase result) {
                        sendResult(PlatformMessage.QRCODE_LOGIN_SUCCESS, null);
                    }

                    @Override
                    public void onFailed(int code, String msg, Object extra) {
                        sendResult(PlatformMessage.getCode(PlatformMessage.QRCODE_LOGIN_SUCCESS, Result.FAILED), msg);
                    }
                });
    }

    // ------------------------------------------------------------------ goods and pay

    /**
     * The channel's products from the server, with the store's display prices where the pay
     * plug-in knows them (the server's otherwise): 800 with the JSON array, 801 on failure.
     */
    public void getProductsList() {
        NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<Object, String>() {
            @Override
            public void onHandlerResult(Object[] returnParams, HandleStatus status, Object result) {
                // The list is kept before store prices are asked for, so pay and payGiftCard can
                // use it even when the price lookup fails.
                final List<GoodsItem> items = ((GoodsList) result).getGoodsList();
                mGoodsList = items;
                // Example: register ids "a" and "b" give "a,b", the comma-joined form the pay
                // plug-in receives.
                StringBuilder ids = new StringBuilder();
                for (GoodsItem item : items) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(item.getGoodsRegisterId());
                }
                mPayPlugin.handleProductList(mActivity, ids.toString(), new PDPayProductListCallback() {
                    @Override
                    public void onSuccess(JSONObject prices) {
                        for (GoodsItem item : items) {
                            // Prices are keyed by register id. Goods without a store price keep
                            // the server's price.
                            JSONObject price = prices.optJSONObject(item.getGoodsRegisterId());
                            if (price != null) {
                                item.setGoodsDisPrice(price.optString("goods_dis_price"));
                                item.setGoodsDisCurrency(price.optString("goods_dis_currency"));
                            }
                        }
                        sendGoods(items);
                    }

                    @Override
                    public void onFailed(String msg) {
                        PlatformLog.d("store prices unavailable (" + msg + "), the server's are used");
                        // A store failure still sends 800 with the server's prices, so the list
                        // fails only when the server request itself fails.
                        sendGoods(items);
                    }
                });
            }

            @Override
            public void onHandlerError(Object[] returnParams, HandleStatus status, String message, HandleError error) {
                sendResult(PlatformMessage.getCode(PlatformMessage.GOODS_SUCCESS, Result.FAILED), message);
            }

            @Override
            public void onHandlerFinish(Object[] returnParams, HandleStatus status) {
            }
        });
    }

    private void sendGoods(List<GoodsItem> items) {
        try {
            // An error while building the JSON becomes the failure code, 801, with the exception
            // text as data.
            sendResult(PlatformMessage.GOODS_SUCCESS, new GoodsList(items).toJsonString());
        } catch (Exception e) {
            PlatformLog.e(e);
            sendResult(PlatformMessage.getCode(PlatformMessage.GOODS_SUCCESS, Result.FAILED), e.toString());
        }
    }

    /**
     * Creates the order on the server, then pays it through the pay plug-in, whose result comes
     * through PDPayCallback.
     */
    public void pay(String goodsName, String goodsDescribe, int payFlag, String goodsId, String goodsRegisterId,
                    double amount, String customParams) {
        // The goods number starts as "1" and is replaced by the number of the item with the same
        // goods id in the last product list. With duplicate ids, the last match wins.
        GoodsItem goods = new GoodsItem(goodsName, "1", goodsId, goodsRegisterId, goodsDescribe, amount);
        if (mGoodsList != null) {
            for (GoodsItem item : mGoodsList) {
                if (item.getGoodsId().equals(goodsId)) {
                    goods.setGoodsNumber(item.getGoodsNumber());
                }
            }
        }
        final GoodsItem payGoods = goods;
        // The order is created first; the plug-ins and the pay plug-in start only once the server
        // returns an order id.
        createOrder(payGoods, customParams, new OnOrder() {
            @Override
            public void onCreated(String orderId, Bundle payItem) {
                for (ThirdPluginlAccessible plugin : mPlugins) {
                    plugin.pay(mActivity, orderId, payGoods);
                }
                // Set right before doPay, so countPaidGoods credits these goods when PAY_SUCCESS
                // arrives. A newer pay replaces goods that were never counted.
                mPayGoods = payGoods;
                mPayPlugin.doPay(mActivity, payItem);
            }

            @Override
            public void onFailed() {
                // A failed order is reported as a failed pay through PDPayCallback, and no store
                // flow starts.
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
            }
        });
    }

    /**
     * Delivers an OOAP (gift card) item bought in the store: creates its order on the server (the
     * game's status as its extra), then has the pay plug-in verify and consume the purchase with
     * that order id.
     */
    public void payGiftCard(final Activity activity, String goodsRegisterId, String status) {
        GoodsItem goods = null;
        // Needs mGoodsList from an earlier getProductsList. When several items share the register
        // id, the last one is used.
        for (GoodsItem item : mGoodsList) {
            if (item.getGoodsRegisterId().equals(goodsRegisterId)) {
                goods = item;
            }
        }
        // status takes the place pay gives to customParams, so it becomes the order's extra.
        createOrder(goods, status, new OnOrder() {
            @Override
            public void onCreated(String orderId, Bundle payItem) {
                mPayPlugin.doPayOoap(activity, payItem);
            }

            @Override
            public void onFailed() {
                // A failed order is reported through the OOAP pay result, not the normal pay
                // result.
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
            }
        });
    }

    private interface OnOrder {
        /** payItem holds the pay plug-in's "pdpayItem": the goods' register id, the order id as callback info. */
        void onCreated(String orderId, Bundle payItem);

        void onFailed();
    }

    /** Creates the order of goods on the server (CREATE_ORDER_FROM_SERVER), customParams as its extra. */
    private void createOrder(final GoodsItem goods, String customParams, final OnOrder cb) {
        NetworkPlatform.getInstance().requestCreateOrder(goods, customParams, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] returnParams, HandleStatus status, String result) {
                // Example: {"status":1,"data":{"order_id":"X"}} gives "X". Any other status, a
                // missing field or text that is not JSON leaves "" and ends in onFailed.
                String orderId = "";
                try {
                    JSONObject reply = new JSONObject(result);
                    if (reply.optInt("status") == 1) {
                        orderId = reply.getJSONObject("data").getString("order_id");
                    }
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                if (TextUtils.isEmpty(orderId)) {
                    PlatformLog.e("order not created: " + result);
                    cb.onFailed();
                    return;
                }
                PDPayItem item = new PDPayItem();
                item.setGoodsRegisterId(goods.getGoodsRegisterId());
                // The order id doubles as the pay item's callback info, next to the goods'
                // register id.
                item.setCallbackInfo(orderId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("pdpayItem", item);
                cb.onCreated(orderId, bundle);
            }

            @Override
            public void onHandlerError(Object[] returnParams, HandleStatus status, String message, HandleError error) {
                PlatformLog.e("order not created: " + message);
                cb.onFailed();
            }

            @Override
            public void onHandlerFinish(Object[] returnParams, HandleStatus status) {
            }
        });
    }

    // ------------------------------------------------------------------ pages and notices

    /**
     * Opens the web page of htmlType; its close reaches the game as 1600 with {"action": htmlType}.
     * flag is not used by the page.
     */
    public void callWebView(Activity activity, String customparams, int avoid, int flag, String htmlType, String pageJson) {
        // The page type is stored in InstanceCore before the page opens.
        InstanceCore.setHtmlType(htmlType);
        // mIsLandscape from init decides whether the page stays in landscape. flag is not passed
        // on.
        PlatformBaseWebActivity.CreateWebView(activity,
                new BBSWebviewBaseImpl(avoid, htmlType, pageJson, customparams, activity, 0, 0), mIsLandscape);
    }

    /**
     * The red-dot state of a notice node: 2300 with data {"redInfo": "{\"node\": \"{\\\"status\\\": n}\"}"},
     * each level a JSON text inside a string; 2301 on failure.
     */
    public void getNoticeNodeState(int type, final String node) {
        NetworkPlatform.getInstance().requestNoticeNode(type, node, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] returnParams, HandleStatus status, String result) {
                try {
                    JSONObject reply = new JSONObject(result);
                    // Any status other than 1 throws with the server's message, which leads to the
                    // failure result carrying the raw reply.
                    if (reply.optInt("status") != 1) {
                        throw new IllegalStateException(reply.optString("message"));
                    }
                    JSONObject nodeState = new JSONObject();
                    nodeState.put("status", reply.getJSONObject("data").getInt("status"));
                    JSONObject redInfo = new JSONObject();
                    // Each level is turned into text before nesting. Example: node "mail" with
                    // status 1 gives nodeState {"status":1}, then redInfo
                    // {"mail":"{\"status\":1}"}, which goes under "redInfo" as a string again.
                    redInfo.put(node, nodeState.toString());
                    JSONObject data = new JSONObject();
                    data.put("redInfo", redInfo.toString());
                    sendResult(PlatformMessage.NOTICE_NODE_SUCCESS, data.toString());
                } catch (Exception e) {
                    PlatformLog.e(e);
                    sendResult(PlatformMessage.getCode(PlatformMessage.NOTICE_NODE_SUCCESS, Result.FAILED), result);
                }
            }

            @Override
            public void onHandlerError(Object[] returnParams, HandleStatus status, String message, HandleError error) {
                sendResult(PlatformMessage.getCode(PlatformMessage.NOTICE_NODE_SUCCESS, Result.FAILED), message);
            }

            @Override
            public void onHandlerFinish(Object[] returnParams, HandleStatus status) {
            }
        });
    }

    public void addLocalNotification(String timeType, String words, String yyyyMMdd, String HH, String mm) {
        // The five values reach the push plug-in unchanged, under these key names.
        Bundle bundle = new Bundle();
        bundle.putString("timeType", timeType);
        bundle.putString("words", words);
        bundle.putString("yyyyMMdd", yyyyMMdd);
        bundle.putString("HH", HH);
        bundle.putString("mm", mm);
        PDPushServicePlugin.onPushaddLocalNotification(mActivity, bundle);
    }

    public void clearLocalNotifications() {
        PDPushServicePlugin.onPushclearLocalNotifications(mActivity);
    }

    // ------------------------------------------------------------------ language, share, review

    public void setSDKLangue(String langue) {
        LangueManager.setSDKLangue(langue);
    }

    public String getSysLangue() {
        return LangueManager.getSysLangue(mActivity);
    }

    /**
     * Shares text and, when ImagePath names a file, that image through Android's share sheet.
     */
    public void doShare(String json) {
        PDShareInfo info = new PDShareInfo();
        try {
            // optString gives "" for missing keys, so any JSON object is accepted. Text that is
            // not JSON is only logged, and nothing is shared.
            JSONObject share = new JSONObject(json);
            info.setText(share.optString("Text"));
            info.setTitle(share.optString("Title"));
            info.setImagePath(share.optString("ImagePath"));
        } catch (Exception e) {
            PlatformLog.e(e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, info.getText());
        File image = new File(info.getImagePath());
        // An empty path or anything that is not a regular file falls back to a text-only share.
        if (!TextUtils.isEmpty(info.getImagePath()) && image.isFile()) {
            // The authority is the package name plus ".myfileprovider". FileProvider throws when
            // no provider with that authority is declared for the app.
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".myfileprovider", image);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the chosen app read access to the image's content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // The chooser uses the share's title as its heading.
        mActivity.startActivity(Intent.createChooser(intent, info.getTitle()));
    }

    /**
     * Asks the store for the in-app review and shows it.
     */
    public void doOpenRequestReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // A failed request is only logged; the game gets no result either way.
                if (!task.isSuccessful()) {
                    PlatformLog.e("review flow not available");
                    return;
                }
                // Completion is only logged; nothing is reported to the game.
                manager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> flow) {
                        PlatformLog.d("review flow finished");
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------ game data and events

    /**
     * The role entering the game: kept for the pages and the pay plug-in, and told to push, the
     * plug-ins and the pay plug-in (which then looks for owned OOAP items).
     */
    public void gameStarted(String roleId, String gameUid, String roleLevel, String serverId, String serverName,
                            String roleName, int balance, String partyName, int vipLevel, String pushInfo,
                            long roleCreateTime) {
        ChannelGameInfo info = new ChannelGameInfo();
        info.setRoleId(roleId);
        info.setGameUid(gameUid);
        info.setRoleLevel(roleLevel);
        info.setServerId(serverId);
        info.setServerName(serverName);
        // The role name is stored as the info's game name.
        info.setGameName(roleName);
        // balance and vipLevel are stored as text.
        info.setBalance(String.valueOf(balance));
        info.setPartyName(partyName);
        info.setVipLevel(String.valueOf(vipLevel));
        InstanceCore.setGameInfo(info);

        PDPayUserInfo payUserInfo = new PDPayUserInfo();
        payUserInfo.setGameUid(gameUid);
        payUserInfo.setServerId(serverId);
        payUserInfo.setServerName(serverName);
        payUserInfo.setRoleId(roleId);
        payUserInfo.setRolename(roleName);
        // The pay user info is set before any plug-in hears of the start, so the pay plug-in
        // already has it when doStartGame runs.
        PDAppInfoUtils.getInstance().setPayUserInfo(payUserInfo);

        PDPushServicePlugin.onPushgameStarted(mActivity, info);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.gameStarted(mActivity, info);
        }
        // The pay plug-in is told last, after push and the other plug-ins.
        mPayPlugin.doStartGame(mActivity, payUserInfo);
    }

    public void doSetExtData(String json, String type) {
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.doSetExtData(mActivity, json, type);
        }
        // MBI receives type as its event tag, with the same json.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), type, json);
    }

    /**
     * A game event: to the plug-ins without the "AD_" prefix (AD_purchaseV2 is their purchasev2),
     * and to MBI as given.
     */
    public void printGameEventLog(String tag, String json) {
        // substring(3) drops the three-character prefix: "AD_purchaseV2" reaches the plug-ins as
        // "purchaseV2", while "level_up" passes unchanged.
        String eventName = tag.startsWith("AD_") ? tag.substring(3) : tag;
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onPrintAdGameEvent(mActivity, eventName, json);
        }
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), tag, json);
    }

    public String GetDeviceID() {
        // Reads InstanceCore's config, so this works only after init has set it.
        return InstanceCore.getConfig().getDeviceId();
    }

    public String getChannelID(Activity activity) {
        return InstanceCore.getConfig().getChannelId();
    }

    public String getECID(Activity activity) {
        return InstanceCore.getConfig().getEcid();
    }

    // ------------------------------------------------------------------ exit and lifecycle

    public void exit() {
        // Before init nothing is forwarded. After init, push and the plug-ins hear of the exit,
        // but the pay plug-in does not.
        if (!mInited) {
            return;
        }
        PDPushServicePlugin.onPushexit(mActivity);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.exit(mActivity);
        }
    }

    public void onStart(Activity activity) {
        if (!mInited) {
            return;
        }
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onStart(activity);
        }
        mPayPlugin.onStart(activity);
    }

    public void onRestart(Activity activity) {
        if (!mInited) {
            return;
        }
        PDPushServicePlugin.onPushonRestart(activity);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onRestart(activity);
        }
        mPayPlugin.onRestart(activity);
    }

    public void onResume(Activity activity) {
        if (!mInited) {
            return;
        }
        PDPushServicePlugin.onPushResume(activity);
        PDCustomerServicePlugin.onResume(activity);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onResume(activity);
        }
        mPayPlugin.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (!mInited) {
            return;
        }
        PDPushServicePlugin.onPushPause(activity);
        PDCustomerServicePlugin.onPause(activity);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onPause(activity);
        }
        mPayPlugin.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        if (!mInited) {
            return;
        }
        PDPushServicePlugin.onPushDestroy(activity);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onDestroy(activity);
        }
        mPayPlugin.onDestroy(activity);
    }

    /**
     * Has no mInited check. Before init the plug-in list is empty, so nothing is called.
     */
    public void onNewIntent(Intent intent) {
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onNewIntent(intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!mInited) {
            return;
        }
        PDPushServicePlugin.onPushActivityResult(activity, requestCode, resultCode, data);
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
        mPayPlugin.onActivityResult(activity, requestCode, resultCode, data);
        // The permission helper gets the result after push, the plug-ins and the pay plug-in.
        PermissionCheckUtils.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Has no mInited check, like onNewIntent. Before init it reaches no plug-in.
     */
    public void onSaveInstanceState(Bundle outState) {
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onSaveInstanceState(outState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ThirdPluginlAccessible plugin : mPlugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Pairs the code with PlatformMessage's text for it. data may be null, as in several failure
     * results.
     */
    private void sendResult(int code, String data) {
        PlatformCallbackHandle.callBack(ResultHandle.getResult(code, PlatformMessage.getContentByCode(code), data));
    }
}
