/*
 * Bridges the game's SDK interface to a platform SDK manager. The game calls login, pay,
 * sdkCommand and the lifecycle methods here, and most of them forward to PDSDKManager, many by
 * posting a Runnable onto the Handler given to init. Results come back as JSON strings to one
 * onCommonResult callback. That callback switches on state_code, updates the shared session fields
 * and goods list, and reports to the game through Common.callUnityEvent with numeric event ids.
 * init must run before any other method that uses mPDSDKManger or mHandler, because both stay null
 * until then. The goods list from the product-list reply is the lookup table for pay, gift-card
 * payment and purchase event logging.
 */
package com.obvanix.un.ysvi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belsavio.game.SDKInterface;
import com.belsavio.utils.Common;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PDSDKManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session and goods state that is written by the SDK callback and read by the
 * game-facing methods. The callback and those methods share state only through these fields.
 */
public class SDKManager implements SDKInterface {
    private Activity mActivity = null;
    private Handler mHandler = null;
    /**
     * Game-supplied user id. It is set only by sdkCommand 2 and cleared by the 200 callback; the
     * login callback never fills it.
     */
    private String mUserId = "";
    /**
     * Holds the raw data string from the 300 callback, kept unparsed; the 200 callback empties it.
     */
    private String mToken = "";
    /**
     * channel_id from the login callback. It is empty before the first login and after the 200
     * reset, which matters for getSubPlatformId.
     */
    private String mSubPlatformId = "";
    /**
     * Set true only by the 300 callback and false only by the 200 callback. login checks it to
     * decide whether to call the SDK at all.
     */
    private boolean isLogin = false;
    /**
     * Register id waiting to be matched to a goods entry. The 2400 callback sets it, it is matched
     * then or after the next 800 reply, and it is reset to empty once a match fires event 120.
     */
    private String mGiftCardID = "";
    /**
     * Server id attached to several logged events. It starts as "0" and is replaced only by the
     * first argument of an anywhereentergame event.
     */
    private String mServerID = "0";

    private PDSDKManager mPDSDKManger;
    /**
     * Null until the first 800 callback, then cleared and refilled by each one. pay, command 103,
     * gift-card matching and AD_purchaseV2 all search it by goods id, so they find nothing before
     * the list arrives.
     */
    private ArrayList<Goods> m_GoodsListArray;
    /**
     * The last entry of type 3 in the most recent goods list, or null if that list had none. The
     * same object is also stored in m_GoodsListArray.
     */
    private Goods           m_GoodsItemAnay;

    public String getUserId(){
        return mUserId;
    }
    public String getToken(){
        return mToken;
    }
    /**
     * Integer.parseInt throws NumberFormatException on the empty string held before login or after
     * the 200 reset. Call it only while a channel id is stored.
     */
    public int getSubPlatformId(){ return Integer.parseInt(mSubPlatformId);}
    public void init(Activity activity, Handler handler) {
        Log.d(Common.TAG, "SDKManager init");

        this.mActivity = activity;
        this.mHandler = handler;

        // Shared singleton from the platform SDK. Every later SDK call in this class goes through
        // this reference, so it must be set before any other method runs.
        mPDSDKManger = PDSDKManager.getInstance();
        // The single receiver for every SDK result. Each reply arrives as one JSON string whose
        // state_code selects the branch below; the platform-config hook does nothing.
        OnGameHandleCallback mGameCallback = new OnGameHandleCallback() {
            @Override
            public void onPlatformConfig(PlatformConfigAble config) {
            }

            @Override
            public void onCommonResult(String s) {
                Log.d(Common.TAG, "SDKManager onCommonResult s:" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // optInt yields 0 when state_code is missing or not numeric. No case matches
                    // 0, so such a reply lands in default.
                    int code = obj.optInt("state_code");
                    JSONObject data;
                    switch (code) {
                        case 400: {
                            Log.d(Common.TAG, "SDKManager Init Success ");
                            break;
                        }
                        case 401: {
                            Log.d(Common.TAG , "SDKManager Init Fail ");
                            break;
                        }
                        case 300: {
                            // customparams 为 "1" 时走正常登录事件，否则带上设备与渠道信息通知游戏
                            String customParams = obj.optString("customparams");
                            // 获取token，渠道用户id等参数
                            String strData = obj.optString("data");
                            String userId = obj.optString("opcode");
                            String pluginId = obj.optString("operators");
                            String channelId = obj.optString("channel_id");
                            // data is parsed as an object before any field changes. A payload that
                            // is not a JSON object therefore throws into the outer catch and
                            // leaves mToken, mSubPlatformId and isLogin at their old values, with
                            // no event sent.
                            data = new JSONObject(strData);
                            // The token stored is the whole data string, not a field inside it.
                            mToken = strData;
                            mSubPlatformId = channelId;
                            isLogin = true;
                            if(customParams.equals("1")){
                                Common.getInstance().callUnityEvent(1,pluginId);
                            }else{
                                Common.getInstance().callUnityEvent(38,pluginId,
                                        mPDSDKManger.GetDeviceID(),mPDSDKManger.getChannelID(mActivity),mPDSDKManger.getECID(mActivity));
                            }

                            break;
                        }
                        case 301: {
                            // The full raw callback string is handed to the game unchanged.
                            Common.getInstance().callUnityEvent(2, s);
                            break;
                        }
                        case 302: {
                            Common.getInstance().callUnityEvent(3);
                            break;
                        }
                        case 200: {
                            // Clears every session field and the login flag. The next login call
                            // then goes back to the SDK instead of answering with event 1. logout
                            // and changeAccount depend on this reply to reset state.
                            mUserId = "";
                            mToken = "";
                            mSubPlatformId = "";
                            isLogin = false;
                            Common.getInstance().callUnityEvent(4);
                            break;
                        }
                        case 201:
                        case 202: {
                            break;
                        }
                        case 1105:
                        case 1106: {
                            break;
                        }
                        //获取商品列表
                        case 800: {
                            // data 中返回商品数组
                            Log.d(Common.TAG , "SDKManager " + "PlatformGame.Code.GOODS_SUCCESS 0 obj:" + obj.toString());
                            // Unlike the login case, data here must be a JSON array string.
                            // Anything else throws, the list keeps its old contents, and no event
                            // 98 is sent.
                            String strData = obj.optString("data");
                            JSONArray arrayData = new JSONArray(strData);

                            if(m_GoodsListArray == null)
                            {
                                m_GoodsListArray = new ArrayList<Goods>();
                            }

                            // Each reply fully replaces the previous contents in the same list
                            // instance. Goods missing from a new reply can no longer be found by
                            // pay or command 103.
                            m_GoodsListArray.clear();

                            m_GoodsItemAnay = null;
                            String strSkuDetails = "";
                            // getString, getInt and getDouble throw on a missing or mistyped
                            // field. That aborts the loop in the outer catch, leaving the list
                            // partly filled and event 98 unsent.
                            for (int i = 0; i < arrayData.length(); i++) {
                                JSONObject goodsJson = arrayData.getJSONObject(i);
                                // The separator goes in before every entry after the first. For
                                // example, two goods with ids a1 and b2, currency USD and prices
                                // 0.99 and 1.99 give a1-USD0.99|b2-USD1.99, with no trailing bar.
                                if (!strSkuDetails.equals("")) {
                                    strSkuDetails += "|";
                                }

                                // Both branches build the same Goods and append the same text. An
                                // entry of type 3 is additionally kept in m_GoodsItemAnay, so a
                                // later type 3 entry replaces an earlier one there.
                                if (goodsJson.getInt("type") != 3) {
                                    String goods_name = goodsJson.getString("goods_name");
                                    String goods_number = goodsJson.getString("goods_number");
                                    String goods_id = goodsJson.getString("goods_id");
                                    String goods_register_id = goodsJson.getString("goods_register_id");
                                    String goods_describe = goodsJson.getString("goods_describe");
                                    String currency = goodsJson.getString("goods_dis_currency"); //currency -> goods_dis_currency
                                    String price = goodsJson.getString("goods_dis_price");       //price  -> goods_dis_price
                                    double goods_price = goodsJson.getDouble("goods_price");
                                    {
                                        Goods goodsAnay = new Goods(goods_name, goods_number, goods_id, goods_register_id, goods_describe, goods_price);
                                        m_GoodsListArray.add(goodsAnay);
                                        strSkuDetails += goods_id + "-" + currency + price;
                                    }
                                }
                                else {
                                    String goods_name = goodsJson.getString("goods_name");
                                    String goods_number = goodsJson.getString("goods_number");
                                    String goods_id = goodsJson.getString("goods_id");
                                    String goods_register_id = goodsJson.getString("goods_register_id");
                                    String goods_describe = goodsJson.getString("goods_describe");
                                    double goods_price = goodsJson.getDouble("goods_price");
                                    String price = goodsJson.getString("goods_dis_price");       //price  -> goods_dis_price
                                    String currency = goodsJson.getString("goods_dis_currency"); //currency -> goods_dis_currency
                                    m_GoodsItemAnay = new Goods(goods_name, goods_number, goods_id, goods_register_id, goods_describe, goods_price);
                                    m_GoodsListArray.add(m_GoodsItemAnay);
                                    strSkuDetails += goods_id + "-" + currency + price;
                                }

                            }
                            // Event 98 receives the joined id-currency-price string, built from
                            // display fields that are not kept in the Goods objects.
                            Common.getInstance().callUnityEvent(98,strSkuDetails);
                            Log.d(Common.TAG, "EfunQueryProductDetail Success skuDetails: " + strSkuDetails);
                            // Finishes a gift card whose 2400 reply came before this list. Each
                            // goods whose register id matches the pending id sends event 120 with
                            // its goods id, and the pending id is cleared.
                            if (m_GoodsListArray != null && !mGiftCardID.equals(""))
                            {
                                for(Goods goodsAnay:m_GoodsListArray)
                                {
                                    String itemID = goodsAnay.getGoodsId();
                                    String registerID = goodsAnay.getGoodsRegisterId();
                                    if(registerID.equals(mGiftCardID))
                                    {
                                        Common.getInstance().callUnityEvent(120,itemID);
                                        mGiftCardID = "";
                                    }
                                }
                            }
                            break;
                        }
                        case 801: {
                            // Failure hands the raw reply string to the game as event 99.
                            Common.getInstance().callUnityEvent(99, s);
                            Log.d(Common.TAG , "EfunQueryProductDetail Failed message:" + s);
                            break;
                        }
                        case 1800: {
                            Log.d(Common.TAG , "QRCODE_LOGIN_SUCCESS");
                            break;
                        }
                        case 1801: {
                            Log.d(Common.TAG , "QRCODE_LOGIN_FAILED");
                            break;
                        }
                        case 1802: {
                            Log.d(Common.TAG , "QRCODE_LOGIN_CANCEL");
                            break;
                        }
                        case 2400: {
                            // The id is stored first so that, when no goods list exists yet, the
                            // check at the end of the next 800 reply can still match it.
                            mGiftCardID = obj.optString("data");
                            if(m_GoodsListArray != null)
                            {
                                for(Goods goodsAnay:m_GoodsListArray)
                                {
                                    String itemID = goodsAnay.getGoodsId();
                                    String registerID = goodsAnay.getGoodsRegisterId();
                                    if(registerID.equals(mGiftCardID))
                                    {
                                        Common.getInstance().callUnityEvent(120,itemID);
                                        mGiftCardID = "";
                                    }
                                }
                            }
                            break;
                        }
                        case 1600: {
                            String strData = obj.optString("data");
                            JSONObject dataObj = null;
                            try{
                                // A malformed data string is only printed. dataObj stays null, and
                                // the case still logs and breaks without an event.
                                dataObj = new JSONObject(strData);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            if(dataObj!=null){
                                String strAction = dataObj.optString("action");
                                // Event 122 goes out only when action is exactly enq, the same
                                // action name that command 98 opens in the web view.
                                if(strAction.equals("enq")){
                                    Common.getInstance().callUnityEvent(122);
                                }
                            }
                            Log.d(Common.TAG , "BASEWEBVIEW_SUCCESS");
                            break;
                        }
                        case 2300:{
                            // Each level carries its JSON as a string, so parsing happens three
                            // times: data, then redInfo, then root_usercenter. root_usercenter is
                            // the same node key that command 99 requests. A parse failure at any
                            // level stops quietly without an event.
                            String strData = obj.optString("data");
                            JSONObject dataObj = null;
                            try{
                                dataObj = new JSONObject(strData);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            if(dataObj!=null){
                                String strRedInfo = dataObj.optString("redInfo");
                                JSONObject redInfoObj = null;
                                try {
                                    redInfoObj = new JSONObject(strRedInfo);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                if(redInfoObj!=null){
                                    String strUserCenter = redInfoObj.optString("root_usercenter");
                                    JSONObject userCenterObj =null;
                                    try{
                                        userCenterObj = new JSONObject(strUserCenter);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    if(userCenterObj!=null){
                                        // optInt gives 0 when status is absent or not numeric, and
                                        // that 0 is still sent as event 118.
                                        int status = userCenterObj.optInt("status");
                                        Common.getInstance().callUnityEvent(118,status);
                                    }
                                }
                            }
                            break;
                        }
                        case 2301: {
                            Common.getInstance().callUnityEvent(119);
                            break;
                        }
                        default:
                            // Unlisted codes throw only to reach the catch below, which logs them,
                            // so the callback never throws out to the SDK.
                            throw new IllegalStateException("Unexpected value: " + code);
                    }

                } catch (Exception e) {
                    // Catches everything raised in the switch, including JSON errors in the cases
                    // above. A bad reply is logged and does not affect later replies.
                    Log.e("PD_SDK_DEMO", e.toString());
                }
            }
        };

        // The SDK init is posted, so it runs later on the handler's thread and this method returns
        // before the SDK is ready. The 400 and 401 replies only log.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPDSDKManger.init(mActivity, true, mGameCallback);
            }
        });
    }

    /**
     * Only logs; the SDK setup itself is the call posted in init.
     */
    public void initSDK() {
        Log.d(Common.TAG, "SDKManager initSDK");
    }
    public boolean isLogin(){
        return isLogin;
    }

    /**
     * If already logged in, event 1 is sent with no plugin id and the SDK is not called. Otherwise
     * login("1") is posted and the result arrives later through onCommonResult. Command 35 posts
     * login("2") instead.
     */
    public void login(int loginType) {
        Log.d(Common.TAG, "SDKManager login");
        if (isLogin == true) {
            Common.getInstance().callUnityEvent(1);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPDSDKManger.login("1");
                }
            });
        }
    }

    /**
     * Only posts the SDK logout. The session fields stay set until the 200 callback clears them,
     * so isLogin can still be true right after this returns.
     */
    public void logout() {
        Log.d(Common.TAG, "SDKManager logout");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPDSDKManger.logout("");
            }
        });
    }

    /**
     * Makes the same posted SDK logout call as logout and relies on the same 200 callback to reset
     * state.
     */
    public void changeAccount() {
        Log.d(Common.TAG, "SDKManager changeAccount");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPDSDKManger.logout("");
            }
        });
    }

    /**
     * Looks up goodsId among the goods from the last 800 reply. On a match it posts an SDK pay
     * built from that entry instead of the caller's name and price. With no list or no match it
     * only logs, and no pay call is made.
     */
    public void pay(String orderNo, String goodsName, String goodsPrice, String goodsId) {
        Log.d(Common.TAG, "SDKManager pay orderNo:" + orderNo + " price:" + goodsName + " desc:" + goodsPrice + " extendInfo:" + goodsId);

        if(m_GoodsListArray == null)
        {
            Log.d(Common.TAG, "SDKManager Pay Failed, GoodsListArray is null");
            return;
        }
        for(Goods goodsAnay:m_GoodsListArray)
        {
            String itemID = goodsAnay.getGoodsId();

            if(itemID.equals(goodsId))
            {
                // The caller's values are overwritten: the name becomes the stored goods name, the
                // price slot carries the goods description, and goodsId becomes the register id,
                // while itemID keeps the goods id.
                String originID = goodsAnay.getGoodsName();
                String originDesc = goodsAnay.getGoodsDescribe();
                String originPrice = goodsAnay.getGoodsRegisterId();
                goodsName = originID;
                goodsPrice = originDesc;
                int payFlag = 1;
                goodsId = originPrice;
                // The amount comes from the stored double price, never from the caller's price
                // string.
                double amount = goodsAnay.getGoodsPrice();
                // The order number gets a fixed suffix, so order A100 goes out as A100-2.
                String customParams = orderNo + "-2";
                // The anonymous Runnable can capture only effectively final locals, hence these
                // copies. itemID is captured directly because it is never reassigned.
                final String finalGoodsName = goodsName;
                final String finalGoodsPrice = goodsPrice;
                final int finalPayFlag = payFlag;
                final String finalGoodsId = goodsId;
                final double finalAmount = amount;
                final String finalCustomParams = customParams;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPDSDKManger.pay(finalGoodsName,
                                finalGoodsPrice,
                                finalPayFlag,
                                itemID,
                                finalGoodsId,
                                finalAmount,
                                finalCustomParams);
                    }
                });
                // Returns after the first match, so with duplicate goods ids the earliest entry in
                // the list is paid.
                return;
            }
        }
        Log.d(Common.TAG, "SDKManager Pay Failed, don't have goodsRegisterId: " + goodsId);
    }
    /**
     * Dispatches numbered game commands. Some post their SDK call to the handler, others call the
     * SDK at once on the caller's thread, and an unknown id falls through with no effect.
     */
    public void sdkCommand(int commandid, String commandparam) {
        Log.d(Common.TAG, "SDKManager sdkCommand, commandid: " + commandid + " commandparam: " + commandparam);
        switch (commandid)
        {
            case 1:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPDSDKManger.userCenter();
                    }
                });
                break;
            case 2:
                // The only place mUserId is set. Commands 1001, 1003 and 1004 send it as the game
                // user id.
                mUserId = commandparam;
                break;
            case 34: // 打开FAQ
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPDSDKManger.callWebView(mActivity,"",1,3,"faq","");

                        }
                    });
                }
                break;
            case 35:
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPDSDKManger.login("2");
                        }
                    });
                }
                break;
            case 54: // 打开应用市场评分
                // Called directly, not posted, like commands 68, 80, 81, 96, 102, 1003 and 1004.
                // These run on whatever thread calls sdkCommand.
                mPDSDKManger.doOpenRequestReview(mActivity);
                break;
            case 68: // 获取商品列表
                // The list comes back later as callback 800 or 801. pay and command 103 find
                // nothing until an 800 reply has filled the list.
                mPDSDKManger.getProductsList();
                break;
            case 80: {
                // Expects at least five bar-separated fields; fewer skip the command silently. Of
                // the five, only the second, third and fourth reach the SDK. A non-numeric fourth
                // field throws NumberFormatException out of sdkCommand.
                String[] arrayList = commandparam.split("\\|");
                if(arrayList.length >= 5){
                    String userType = arrayList[0];
                    String timeType = arrayList[1];
                    String remindWords = arrayList[2];
                    int nowTime = Integer.parseInt(arrayList[3]);
                    String idString = arrayList[4];
                    // The offset is added to now, so 3600 schedules one hour ahead. nowTime*1000L
                    // is long arithmetic, so long offsets do not wrap.
                    Date date = new Date(System.currentTimeMillis()+nowTime*1000L);
                    // SimpleDateFormat uses the device's default time zone, so the date, hour and
                    // minute strings are local wall-clock values split into three parts for the
                    // SDK.
                    SimpleDateFormat ftDate = new SimpleDateFormat ("yyyyMMdd");
                    SimpleDateFormat ftHour = new SimpleDateFormat ("HH");
                    SimpleDateFormat ftMin = new SimpleDateFormat ("mm");
                    Log.d(Common.TAG, "SDKManager " + "SDKCOMMAND_SetNotification ftDate.format(date): " + ftDate.format(date)
                            + " ftHour.format(date): " + ftHour.format(date)
                            + " ftMin.format(date): " + ftMin.format(date));
                    mPDSDKManger.addLocalNotification(timeType,remindWords,ftDate.format(date),ftHour.format(date),ftMin.format(date));
                }
            }
            break;
            case 81:
                mPDSDKManger.clearLocalNotifications();
                break;
            case 102: // 语言
                {
                    // Only zlchs is remapped, to zh-hans; every other code reaches the SDK
                    // unchanged.
                    switch (commandparam){
                        case "zlchs":
                            mPDSDKManger.setSDKLangue("zh-hans");
                            break;
                        default:
                            mPDSDKManger.setSDKLangue(commandparam);
                            break;
                    }
                }
                break;
            case 1001: // 上报进入游戏的角色信息
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // GameInfoJson and mUserId are read when the Runnable runs, not when
                            // the command is issued, so changes made before then are picked up.
                            JSONObject dataParams = Common.getInstance().GameInfoJson;
                            String roleId = dataParams.optString("role_id");
                            String userId = mUserId;
                            String roleLevel = dataParams.optString("role_level");
                            String serverId = dataParams.optString("server_id");
                            String serverName = dataParams.optString("server_name");
                            String roleName = dataParams.optString("role_name");
                            int balance = 0;
                            try {
                                // optString returns an empty string for a missing key, which
                                // parseInt rejects, so balance falls back to 0.
                                balance = Integer.parseInt(dataParams.optString("lockgold"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            String partyName = dataParams.optString("league_name");
                            // A league name of "0" is sent as empty.
                            if(partyName.equals("0")) {
                                partyName = "";
                            }
                            long roleCreateTime = 0L;
                            try{
                                // Same fallback as balance: a missing or non-numeric creation time
                                // is sent as 0.
                                roleCreateTime = Long.valueOf(dataParams.optString("role_create_time"));
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                            mPDSDKManger.gameStarted(roleId,userId,roleLevel,serverId,serverName,roleName
                            ,balance,partyName,0,"",roleCreateTime);
                        }
                    });

                }
                break;
            case 1008:
                logEvent(commandparam);
                break;
            case 95:
                {
                    // Splits on semicolons and needs at least five parts; with fewer, no share is
                    // sent.
                    String[] argv = commandparam.split("\\;");
                    if(argv.length >= 5)
                    {
                        String id = argv[0];
                        String title = argv[1];
                        String msg = argv[2];
                        String imagePath = argv[3];
                        String sharePlatform = argv[4];
                        // title, msg and imagePath go inside quotes exactly as given.
                        // sharePlatform is placed bare, so it must already be a JSON value such as
                        // a number.
                        String params = String.format("{\"Text\":\"%s\",\"Title\":\"%s\",\"Url\":\"\",\"SiteUrl\":\"\",\"ImagePath\":\"%s\",\"thumbImagePath\":\"\",\"shareType\":2, \"sharePlatform\":%s }",msg,title,imagePath,sharePlatform);
                        Log.d(Common.TAG, "SDKManager " + "SDKCOMMAND_DOImageShare data: " + params);
                        mPDSDKManger.doShare(params);
                    }
                }
                break;
            case 96: // 打开二维码登陆
                mPDSDKManger.doStartQRLogin(commandparam);
                break;
            case 97:
                {
                    // Reads the SDK's system language synchronously and returns it to the game as
                    // event 114.
                    String languecode = mPDSDKManger.getSysLangue();
                    Common.getInstance().callUnityEvent(114 ,languecode);
                }
                break;
            case 98: // 打开基础客服
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = new JSONObject();
                            try {
                                data.putOpt("tag", "1001");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            // Opens the enq page with the tag object as its string argument;
                            // callback 1600 with action enq answers it with event 122.
                            mPDSDKManger.callWebView(mActivity,"",1,
                                    3,
                                    "enq",data.toString());
                        }
                    });
                }
                break;
            case 99:
                mPDSDKManger.getNoticeNodeState(0,"root_usercenter");
                break;
            case 103:
                // 礼品卡支付
                {
                    // Expects productId|status. The goods entry with that id supplies the register
                    // id passed to payGiftCard. With no list, no match or fewer than two fields,
                    // nothing happens.
                    String[] params = commandparam.split("\\|");
                    if (params.length >= 2 ) {
                        String productId = params[0];
                        String status = params[1];

                        if (m_GoodsListArray != null) {
                            for (Goods goodsAnay : m_GoodsListArray) {
                                String itemID = goodsAnay.getGoodsId();
                                String registerID = goodsAnay.getGoodsRegisterId();
                                if (itemID.equals(productId)) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPDSDKManger.payGiftCard(mActivity,registerID,status);
                                        }
                                    });
                                    // Leaves sdkCommand right after posting, so at most one
                                    // gift-card payment is posted even when goods ids repeat.
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
            case 1003:
                {
                    // Built and sent immediately on the calling thread, unlike 1001. Missing
                    // game-info keys become empty strings.
                    JSONObject obj = new JSONObject();
                    JSONObject dataParams = Common.getInstance().GameInfoJson;
                    try {
                        obj.putOpt("RoleId", dataParams.optString("role_id"));
                        obj.putOpt("RoleName", dataParams.optString("role_name"));
                        obj.putOpt("RoleLevel", dataParams.optString("role_level"));
                        obj.putOpt("GameUid", mUserId);
                        obj.putOpt("ServerId", dataParams.optString("server_id"));
                        obj.putOpt("ServerName", dataParams.optString("server_name"));
                        obj.putOpt("Balance", dataParams.optString("lockgold"));
                        obj.putOpt("PartyName", dataParams.optString("league_name"));
                        obj.putOpt("VipLevel", dataParams.optString("vip_level"));
                        obj.putOpt("PushInfo", "");
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                    mPDSDKManger.doSetExtData(obj.toString(),"RoleLevelUp");
                }
                break;
            case 1004:
                {
                    // Same payload as 1003 plus RoleCreateTime, sent under the CreateRole tag
                    // instead of RoleLevelUp.
                    JSONObject obj = new JSONObject();
                    JSONObject dataParams = Common.getInstance().GameInfoJson;
                    try {
                        obj.putOpt("RoleId", dataParams.optString("role_id"));
                        obj.putOpt("RoleName", dataParams.optString("role_name"));
                        obj.putOpt("RoleLevel", dataParams.optString("role_level"));
                        obj.putOpt("GameUid", mUserId);
                        obj.putOpt("ServerId", dataParams.optString("server_id"));
                        obj.putOpt("ServerName", dataParams.optString("server_name"));
                        obj.putOpt("Balance", dataParams.optString("lockgold"));
                        obj.putOpt("PartyName", dataParams.optString("league_name"));
                        obj.putOpt("VipLevel", dataParams.optString("vip_level"));
                        obj.putOpt("PushInfo", "");
                        obj.putOpt("RoleCreateTime",dataParams.optString("role_create_time"));
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                    mPDSDKManger.doSetExtData(obj.toString(),"CreateRole");
                }
                break;
        }
    }
    /**
     * Splits on bars into platform, tag and up to seven optional arguments, each null when absent.
     * At least two fields are needed: a string with no bar throws ArrayIndexOutOfBoundsException
     * at argv[1].
     */
    public void logEvent(String event)
    {
        String[] argv = event.split("\\|");
        String platform = argv[0];
        String tag = argv[1];
        String tag1 = argv.length > 2 ? argv[2] :null;
        String tag2 = argv.length > 3 ? argv[3] :null;
        String tag3 = argv.length > 4 ? argv[4] :null;
        String tag4 = argv.length > 5 ? argv[5] :null;
        String tag5 = argv.length > 6 ? argv[6] :null;
        String tag6 = argv.length > 7 ? argv[7] :null;
        String tag7 = argv.length > 8 ? argv[8] :null;

        // Events whose first field is not the expected platform name are dropped without logging.
        if(platform == null || !platform.equals("zlong")) // 非平台打点不处理
        {
            return ;
        }

        if(tag == null) // 埋点内容为空不处理
        {
            return ;
        }

        switch (tag)
        {
            // tag1 is the recharge id and tag2 the goods id. The price is the last matching goods
            // price as String.valueOf text, for example 4.99 stays 4.99 and 5 becomes 5.0. It
            // stays empty when there is no list or no match. Nothing is sent unless both arguments
            // exist.
            case "AD_purchaseV2":
                {
                    String itemPrice = "";
                    String itemID = tag1;
                    Log.d(Common.TAG, "logEvent AD_purchaseV2 rechargeID:" + itemID + " productid:" + tag2);
                    if(itemID != null && tag2 != null)
                    {
                        if(m_GoodsListArray != null)
                        {
                            for(Goods goodsAnay:m_GoodsListArray)
                            {
                                String buyId = goodsAnay.getGoodsId();
                                if(buyId.equals(tag2))
                                {
                                    itemPrice = String.valueOf(goodsAnay.getGoodsPrice());
                                }
                            }
                        }
                        JSONObject obj = new JSONObject();
                        try {
                            obj.putOpt("price", itemPrice);
                            obj.putOpt("itemId", tag1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mPDSDKManger.printGameEventLog(tag, obj.toString());
                    }
                }
                break;
            case "failedallfiles":
            {
               JSONObject obj = new JSONObject();
                try {
                    obj.putOpt("reason", tag1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON is built even without a reason, but it is sent only when a reason was
                // given.
                if(tag1 != null)
                    mPDSDKManger.printGameEventLog(tag, obj.toString());
            }
            break;
            case "anywhereentergame":
            {
                if(tag1 != null)
                {
                    // Remembers the server for later events. For example, anywhereentergame with
                    // argument 12 makes goddessquestion, randomname, entergame and the other
                    // server-tagged events send serverid 12.
                    mServerID = tag1;
                    JSONObject obj = new JSONObject();
                    try {
                        obj.putOpt("serverid", tag1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mPDSDKManger.printGameEventLog(tag, obj.toString());
                }
            }
            break;
            case "goddessquestion":
            {
                JSONObject obj = new JSONObject();
                try {
                    obj.putOpt("serverid", mServerID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPDSDKManger.printGameEventLog(tag, obj.toString());
            }
            break;
            case "skipgoddessquestion":
            {
                JSONObject obj = new JSONObject();
                try {
                    obj.putOpt("serverid", mServerID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPDSDKManger.printGameEventLog(tag, obj.toString());
            }
            break;
            case "finishgoddessquestion":
            {
                JSONObject obj = new JSONObject();
                try {
                    obj.putOpt("serverid", mServerID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPDSDKManger.printGameEventLog(tag, obj.toString());
            }
            break;
            case "randomname":
            {
                JSONObject obj = new JSONObject();
                try {
                    obj.putOpt("serverid", mServerID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPDSDKManger.printGameEventLog(tag, obj.toString());
            }
            break;
            case "entergame":
            {
                JSONObject obj = new JSONObject();
                try {
                    obj.putOpt("serverid", mServerID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPDSDKManger.printGameEventLog(tag, obj.toString());
            }
            break;
            case "playopeningCG":
            {
                JSONObject obj = new JSONObject();
                try {
                    obj.putOpt("serverid", mServerID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPDSDKManger.printGameEventLog(tag, obj.toString());
            }
            break;
            // Any other tag is forwarded with an empty payload, and its arguments are discarded.
            default:
            {
                mPDSDKManger.printGameEventLog(tag,"");
            }
            break;
        }

    }
    /**
     * These interface hooks do no work for this platform.
     */
    public void onAppsFlyerEvent(String data){}
    public void onTalkingDataEvent(String data){}
    public void AttachBaseContext(Activity activity, Context newBase){}

    public void playCG(){}
    public  int getPlatformId(){return 107;}
    public void firstActiveApp(){}
    public void showSplash(){}
    public void selectServerName(){}
    public void firstInputRoleName(){}
    public void completeLoadRes(){}
    public void showGameNotice(){}

    public void onCreate(Bundle savedInstanceState) { }
    /**
     * Lifecycle calls forward to the SDK with the activity from init. onCreate and onStop do
     * nothing, and the forwarding ones throw NullPointerException if init has not run.
     */
    public void onStart(){ mPDSDKManger.onStart(mActivity);}
    public void onRestart(){ mPDSDKManger.onRestart(mActivity);}
    public void onResume(){mPDSDKManger.onResume(mActivity);}
    public void onPause(){mPDSDKManger.onPause(mActivity);}
    public void onStop(){};
    public void onDestroy() {mPDSDKManger.onDestroy(mActivity);}
    /**
     * The SDK exit is called before the app exits, so the SDK gets its exit call first.
     */
    public void onKeyBack() {
        mPDSDKManger.exit();
        Common.getInstance().exitApp();
    }
    public void onNewIntent(Intent intent){mPDSDKManger.onNewIntent(intent);}
    public void onActivityResult(int requestCode, int resultCode, Intent data){mPDSDKManger.onActivityResult(mActivity,requestCode,resultCode,data);}
    public void onSaveInstanceState(Bundle outState){mPDSDKManger.onSaveInstanceState(outState);}
    public void onConfigurationChanged(Configuration newConfig){mPDSDKManger.onConfigurationChanged(newConfig);}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){mPDSDKManger.onRequestPermissionsResult(requestCode,permissions,grantResults);}

    /**
     * Returns an empty string for every key and domain.
     */
    public String getSDKData(String key, String domain){
        return "";
    }
    public void agreeProtocol(){
    }
    public void versionCheck() {
        // Goes through logEvent with the expected platform prefix and tag checkupdate. That tag
        // hits the default branch and sends an empty payload.
        logEvent("zlong|checkupdate");
    }
    public String getPassword(){
     return "";
    }
}
