/*
 * Turns SDK lifecycle calls and game-reported events into ad analytics events sent through
 * MBILogManager.printAdEventLog. It is a single shared instance, and its lists are static; init
 * fills them from channel params and then starts one main-thread timer for each configured online
 * minute. The login callback in onCallAnysis stores the first-login time in preferences, and
 * gameStarted later uses it to log retention days. Purchases reach uploadPayPoint from one of two
 * places, chosen by useGamePayBackFlag: the game's purchase events or the SDK pay callback.
 * uploadPayPoint keeps an order count in preferences, and purchasev2 also adds to a stored spend
 * total that unlocks VIP events. init must run first, because until then the lists are empty and
 * the flag keeps its default.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Every caller shares ourInstance; the private constructor keeps a second instance from being
 * created.
 */
public class AdeventUtils implements ThirdPluginlAccessible, AnalysisAccessible {

    /**
     * VIP等级key
     */
    public final static String ADEVENT_VIPLEVEL_PREX = "viplevel_";
    /**
     * Prepended to a VIP key to build its "already logged" preference key; level 2 gives
     * "adevent_sp_viplevel_viplevel_2".
     */
    public final static String ADEVENT_VIPLEVEL_SP_PREX = "adevent_sp_viplevel_";
    /**
     * 第一次登录记录时间key
     */
    public final static String ADEVENT_FIRSTLOGINTIMEKEY = "adevent_first_login_timekey";

    /**
     * 订单数key
     */
    public final static String ADEVENT_PURCHASE_COUNt = "adevent_purchase_count";
    /**
     * The presence of this preference key marks the first purchase as logged; its value is the
     * time of that purchase.
     */
    public final static String ADEVENT_FIRST_PURCHASE = "first_purchase";
    /**
     * 累计充值总额
     */
    public final static String ADEVENT_PURCHASE_TOTALAMOUT = "adevent_purchase_totalamout";

    /**
     * Value of callfrom in onCallAnysis that selects the pay-result branch.
     */
    public static final int ANALYSIS_PAYCALLBACK_CODE = 0;
    /**
     * Value of callfrom in onCallAnysis that selects the login branch, which logs login and, the
     * first time, register.
     */
    public static final int ANALYSIS_LOGINCALLBACK_CODE = 1;

    /**
     * 打印属性集合
     */
    private static ArrayList<String> mAdEventLevelList = new ArrayList<String>();
    /**
     * Retention days kept as strings, matched against the day number that checkForRemain computes.
     */
    private static ArrayList<String> mAdEventRemainList = new ArrayList<String>();
    /**
     * Minutes after init, each of which gets its own one-shot timer.
     */
    private static ArrayList<String> mAdEventOnLineList = new ArrayList<String>();
    /**
     * Untrimmed entries are compared whole with "gift_" + itemId, so each entry must include the
     * gift_ prefix and no spaces.
     */
    private static ArrayList<String> mAdEventGoodsItemList = new ArrayList<String>();
    /**
     * Cumulative spend thresholds; they are sorted ascending before use, so the position in the
     * sorted list gives the VIP level number.
     */
    private static ArrayList<Float> mAdEventVipLevelList = new ArrayList<Float>();


    private static final AdeventUtils ourInstance = new AdeventUtils();

    public static AdeventUtils getInstance() {
        return ourInstance;
    }

    /**
     * "1" means purchase events come from the game through onPrintAdGameEvent, and any other value
     * means they come from the SDK pay callback; init reloads it.
     */
    private static String useGamePayBackFlag = "0";  //默认打点不使用游戏方的打点数据


    private String mViplevelListFormString;
    private String mAdItemsListformString;


    private AdeventUtils() {
    }

    /**
     * Both parse loops share one try, so a bad number keeps the entries added before it and skips
     * the rest; "10,x,50" leaves [10.0] and also skips the gift list.
     */
    @Override
    public void init(Activity act, PlatformConfig config) {
        PlatformLog.d("adevent init start->()");
        mAdEventVipLevelList.clear();
        mAdEventGoodsItemList.clear();
        mAdEventRemainList.clear();
        mAdEventOnLineList.clear();

        mViplevelListFormString = PlatformConfig.getChannelParam("ad_viplevel_list");
        mAdItemsListformString = PlatformConfig.getChannelParam("ad_items_list");

        try {
            PlatformLog.d("mViplevelListFormString is :" + mViplevelListFormString);
            PlatformLog.d("mAdItemsListformString is :" + mAdItemsListformString);
            if (!TextUtils.isEmpty(mViplevelListFormString)) {
                for (String str : mViplevelListFormString.split(",")) {
                    Float viplevelpoint = Float.parseFloat(str);
                    mAdEventVipLevelList.add(viplevelpoint);
                }
            }
            if (!TextUtils.isEmpty(mAdItemsListformString)) {
                String[] items = mAdItemsListformString.split(",");
                mAdEventGoodsItemList.addAll(Arrays.asList(items));
            }
        } catch (Exception e) {
            PlatformLog.e("解析ad 事件错误");
            PlatformLog.e(e);
        }

        // The level list is cleared here, apart from the other four, but it is still cleared
        // before it is refilled, so calling init again does not duplicate entries.
        mAdEventLevelList.clear();

        useGamePayBackFlag = PlatformConfig.getChannelParam("ad_usegamepayback_flag");
        if (TextUtils.isEmpty(useGamePayBackFlag)) {
            useGamePayBackFlag = "0";
        }

        String eventPointConfig = PlatformConfig.getChannelParam("ad_eventpoint");

        // With no ad_eventpoint, the remain and online lists stay empty, no timers start, and
        // every level-up is logged.
        if (TextUtils.isEmpty(eventPointConfig)) {
            PlatformLog.d("adevent 打点信息没有配置");
            return;
        }
        try {
            JSONObject adpoint = new JSONObject(eventPointConfig);
            // A missing key or "unlimit" in any case leaves the level list empty, which means all
            // levels are logged.
            String levels = adpoint.optString("level", "unlimit");
            if (!levels.equalsIgnoreCase("unlimit")) {
                for (String level : levels.split(",")) {
                    mAdEventLevelList.add(level.trim());
                }
            }

            String remain = adpoint.optString("remain");
            // The split happens before the empty check; on an empty string it yields one empty
            // element, which the default branch never reads.
            String[] remainArrays = remain.split(",");
            if (TextUtils.isEmpty(remain)) {
                mAdEventRemainList.add("2");
                mAdEventRemainList.add("3");
                mAdEventRemainList.add("7");
                mAdEventRemainList.add("14");
                mAdEventRemainList.add("30");
            } else {
                // "step,max" yields days 2, 2+step, ... up to max; e.g. "3,10" gives 2, 5, 8. A
                // single value, max below step, or a step below 1 falls back to the days above.
                int step = (Integer.parseInt(remainArrays[0]));
                // With a single value, max is step - 1, which forces the default days.
                int max = remainArrays.length < 2 ? step - 1 : (Integer.parseInt(remainArrays[1]));
                if (max < step || step < 1) {
                    mAdEventRemainList.add("2");
                    mAdEventRemainList.add("3");
                    mAdEventRemainList.add("7");
                    mAdEventRemainList.add("14");
                    mAdEventRemainList.add("30");

                } else {
                    for (int i = 2; i <= max; i += step) {
                        mAdEventRemainList.add(String.valueOf(i));
                    }
                }
            }
            PlatformLog.d("adevent remain list :" + mAdEventRemainList.toString());

            String online = adpoint.optString("online");
            String[] onlineArrays = online.split(",");
            if (TextUtils.isEmpty(online)) {
                mAdEventOnLineList.add("5");
                mAdEventOnLineList.add("180");
            } else {
                // Fewer than two values, max below min, or min below 1 falls back to 5 and 180
                // minutes.
                if (onlineArrays.length < 2) {
                    mAdEventOnLineList.add("5");
                    mAdEventOnLineList.add("180");
                } else {
                    int min = (Integer.parseInt(onlineArrays[0]));
                    int max = (Integer.parseInt(onlineArrays[1]));
                    if (max < min || min < 1) {
                        mAdEventOnLineList.add("5");
                        mAdEventOnLineList.add("180");

                    } else {
                        // Multiples of min up to max; "30,100" gives 30, 60 and 90 minutes.
                        for (int i = min; i <= max; i += min) {
                            mAdEventOnLineList.add(String.valueOf(i));
                        }
                    }
                }
            }
            PlatformLog.d("fb online list :" + mAdEventOnLineList.toString());

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("adevent 打点信息解析出错");
        }

        startOnlineLoginTimer(act);

        PlatformLog.d("adevent init end->()");


    }

    private void startOnlineLoginTimer(final Activity activity) {
        PlatformLog.d("start adEvent Online check");
        // The handler is bound to the main looper, so the callbacks run on the UI thread.
        Handler timerHandler = new Handler(Looper.getMainLooper());

        if (mAdEventOnLineList.size() == 0) {
            PlatformLog.d("Online list is empty ");
            return;
        }

        for (final String online : mAdEventOnLineList) {
            PlatformLog.d("add adevent Online event :" + online);
            // Converts minutes to milliseconds; "5" becomes 300000.
            Long delayMillis = Long.parseLong(online.trim()) * DateUtils.MINUTE_IN_MILLIS;
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each timer fires once, measured from init. Its event is logged only if the
                    // app is in the foreground at that moment and is otherwise lost.
                    boolean isForegroud = SystemUtils.isAppOnForeground(activity);
                    if (isForegroud) {
                        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "online_minute_" + online, null);
                    }

                }
            }, delayMillis);
        }

    }

    /**
     * The login event is logged from onCallAnysis with ANALYSIS_LOGINCALLBACK_CODE, not here.
     */
    @Override
    public void login(Activity activity, boolean reLogin) {

    }


    @Override
    public void gameStarted(Activity act, ChannelGameInfo gameInfo) {
        PlatformLog.d("adevent gameStarted start->() ");
        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "startgame", null);

        // Runs on every game start; per-day preference keys stop a retention day from being logged
        // twice.
        checkForRemain(act);

        PlatformLog.d("adevent gameStarted end->() ");
    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    @Override
    public boolean apiAvailable(int op) {
        // Returns false for every op.
        return false;
    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {

    }

    /**
     * Logs create_order with count × unit price rounded half-up to two places; 3 × 0.99 gives
     * "2.97". A parse error leaves the value "", and the event is still logged.
     */
    @Override
    public void pay(Activity activity, String orderId, GoodsItem item) {
        PlatformLog.d("adevent pay start->()");
        String goodprice = "";
        try {
            long count = Long.parseLong(item.getGoodsNumber());
            double totalAmt = count * item.getGoodsPrice();
            BigDecimal bg = new BigDecimal(totalAmt);
            goodprice = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception E) {

        }
        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "create_order", goodprice);
        PlatformLog.d("adevent pay end->()");
    }

    @Override
    public void floatWindow(Activity activity, boolean isShow, int wx, int wy) {

    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }


    /**
     * Acts only on "RoleLevelUp". It returns "" if the JSON or its RoleLevel field cannot be read,
     * and null in all other cases.
     */
    @Override
    public String doSetExtData(Activity activity, String dataStr, String dataType) {

        if (dataType.equals("RoleLevelUp")) {
            try {
                JSONObject roleInfo = new JSONObject(dataStr);
                String currentLevel = roleInfo.getString("RoleLevel").trim();
                PlatformLog.d("find adevent upload level ,do upload");

                if (mAdEventLevelList.size() == 0) {
                    MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "levelup_" + currentLevel, null);
                } else {
                    // Matches exact strings; both the configured levels and currentLevel are
                    // trimmed.
                    if (mAdEventLevelList.contains(currentLevel)) {
                        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "levelup_" + currentLevel, null);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.d("adevent 解析levelup 数据失败");
                return "";
            }
        }


        return null;
    }

    /**
     * "purchase" must match exactly, "purchasev2" matches in any case, and any other name is
     * logged as an event under that name.
     */
    @Override
    public void onPrintAdGameEvent(Activity activity, String eventName, String eventValue) {
        if (eventName.equals("purchase")) {
            if (useGamePayBackFlag.equals("1")) {
                PlatformLog.i("use game adinfo to upload event ，do upload");
                uploadPayPoint(eventValue);
            } else {
                PlatformLog.i(" don't use game adinfo to upload event ，do upload");
            }

        } else if (eventName.toLowerCase().equals("purchasev2")) {
            try {
                JSONObject AdPurchaseV2 = new JSONObject(eventValue);
                // getString throws if price is missing, which skips this whole branch, the gift
                // and VIP steps included.
                String price = AdPurchaseV2.getString("price");
                String itemId = "";
                if (AdPurchaseV2.has("itemId")) {
                    itemId = AdPurchaseV2.getString("itemId");
                }
                if (useGamePayBackFlag.equals("1")) {
                    PlatformLog.i("use game adinfo to upload event ，do upload");
                    uploadPayPoint(price);
                } else {
                    PlatformLog.i(" don't use game adinfo to upload event ，do upload");
                }

                if (!TextUtils.isEmpty(itemId)) {
                    PlatformLog.d("find gooditems :" + itemId + " need upload");
                    // The gift event is logged once for each matching list entry, so a duplicate
                    // entry logs it twice.
                    String giftId = "gift_" + itemId;
                    Boolean isuploaded = false;
                    for (String itemid : mAdEventGoodsItemList) {
                        if (giftId.equals(itemid)) {
                            PlatformLog.d("items :[" + giftId + "] need upload");
                            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), giftId, null);
                            isuploaded = true;
                        }
                    }
                    if (!isuploaded) {
                        PlatformLog.d("items :[" + giftId + "] don't upload");
                    }
                }



                // Sorting puts the lowest threshold at level 1, whatever the configured order;
                // "100,50" becomes [50, 100].
                Collections.sort(mAdEventVipLevelList);
                Float currentprice = Float.valueOf(0);
                Float totalamt = Float.valueOf(0);
                    // The price is rounded to two places before it is added. The VIP accumulation
                    // below runs whatever the value of useGamePayBackFlag.
                    totalamt = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_TOTALAMOUT)) {
                        currentprice = (Float) PlatformPropertySP.GetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_TOTALAMOUT, 0f);
                        totalamt = currentprice + totalamt;
                        PlatformLog.d("total_amout is :" + totalamt);
                        PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_TOTALAMOUT, totalamt);

                    } else {
                        PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_TOTALAMOUT, totalamt);
                    }

                    // With thresholds [50, 100], a purchase of 60 logs viplevel_1, and a later
                    // purchase of 50 (total 110) logs viplevel_2 while viplevel_1 is skipped as
                    // already recorded. One large purchase can log several levels.
                    for (int i = 0; i < mAdEventVipLevelList.size(); i++) {
                        Float level = mAdEventVipLevelList.get(i);
                        String vipKey = ADEVENT_VIPLEVEL_PREX + Integer.toString(i + 1);
                        String vipSp = ADEVENT_VIPLEVEL_SP_PREX + vipKey;
                        if (totalamt >= level) {
                            if (PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), vipSp)) {
                                PlatformLog.d("viplevel :" + vipKey + " already uploaded");

                            } else {
                                PlatformLog.d("upload viplevel :" + vipKey);
                                MBILogManager.printAdEventLog(MBIServiceManager.getContext(), vipKey, null);
                                PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), vipSp, "1");
                            }
                        }
                    }

            } catch (Exception e) {
                PlatformLog.e("AD_purchaseV2 协议 ,remark 字段不能为空!");
                PlatformLog.e(e);
            }

        } else {
            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), eventName, null);
        }

    }

    @Override
    public void onCallAnysis(int callfrom, Object data) {
        PlatformLog.d("adevent onCallAnysis start->()");

        switch (callfrom) {
            case ANALYSIS_PAYCALLBACK_CODE:
                if (useGamePayBackFlag.equals("1")) {
                    PlatformLog.i("use game adinfo to upload event ，do nothing");
                } else {
                    PlatformLog.i("use sdk adinfo to upload event ，upload event");

                    if (data instanceof GoodsItem) {
                        GoodsItem item = (GoodsItem) data;
                        // Same total formula as pay: goods number × unit price, rounded half-up to
                        // two places.
                        double totalAmt = Long.parseLong(item.getGoodsNumber()) * item.getGoodsPrice();
                        BigDecimal bg = new BigDecimal(totalAmt);
                        uploadPayPoint(bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    }
                }

                PlatformLog.d("adevent onCallAnysis end->()");

                break;
            case ANALYSIS_LOGINCALLBACK_CODE:
                PlatformLog.d("adevent onCallAnysis  login type");
                MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "login", null);

                // The first login is recorded once; register is logged only then, and the stored
                // time is the base for retention days.
                if (!PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), ADEVENT_FIRSTLOGINTIMEKEY)) {
                    Long curTime = System.currentTimeMillis();
                    PlatformLog.d("pd set firstlogin time :" + curTime);
                    MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "register", null);
                    PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_FIRSTLOGINTIMEKEY, curTime);
                }
                break;


        }
    }

    /**
     * On the first purchase the count is not stored, so on the second call an absent count reads
     * as 1 and becomes 2, which logs second_purchase. From the sixth purchase on, the count is
     * still stored but no numbered event is logged.
     */
    private void uploadPayPoint(String goodprice) {
        long currentCount = 1;

        try {
            if (PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_COUNt)) {
                currentCount = (Long) PlatformPropertySP.GetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_COUNt, 1L);
            }
        } catch (Exception e) {
            PlatformLog.e(e);
            currentCount = 1;
        }

        if (!PlatformPropertySP.HasKeyFormSP(MBIServiceManager.getContext(), ADEVENT_FIRST_PURCHASE)) {
            Long curTime = System.currentTimeMillis();
            PlatformLog.d("pd set finishorder time :" + curTime);

            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "first_purchase", goodprice);
            PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_FIRST_PURCHASE, curTime);

        } else {
            currentCount += 1;
            if (currentCount > 1 && currentCount <= 5) {
                String eventname = "";
                if (currentCount == 2) {
                    eventname = "second_purchase";
                } else if (currentCount == 3) {
                    eventname = "third_purchase";
                } else if (currentCount == 4) {
                    eventname = "fourth_purchase";
                } else if (currentCount == 5) {
                    eventname = "fifth_purchase";
                }

                MBILogManager.printAdEventLog(MBIServiceManager.getContext(), eventname, goodprice);
            }
            PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(), ADEVENT_PURCHASE_COUNt, currentCount);
        }

        // The completion event is named purchase when the game drives purchases and finish_order
        // when the SDK callback does.
        if (useGamePayBackFlag.equals("1")) {
            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "purchase", goodprice);
        } else {
            MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "finish_order", goodprice);
        }
        // The price is part of the event name, for example giftprice_2.97.
        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), "giftprice_" + goodprice, null);
    }

    /**
     * If no first login was recorded, the time defaults to 0.
     */
    private void checkForRemain(Activity act) {
        Long firstLoginTime = (Long) PlatformPropertySP.GetValueFormSP(act, ADEVENT_FIRSTLOGINTIMEKEY, 0L);

        if (mAdEventRemainList.size() == 0) {
            PlatformLog.d("adevent remain list is empty ");
            return;
        }

        try {
            Calendar curCalendar = Calendar.getInstance();
            Calendar firstLogin = Calendar.getInstance();
            firstLogin.setTimeInMillis(firstLoginTime);
            // Days are counted only when the current time is later than the first login.
            if (curCalendar.after(firstLogin)) {
                // Adding the zone offset before dividing makes day boundaries fall at local
                // midnight rather than UTC.
                long curDay = (curCalendar.getTimeInMillis() + curCalendar.getTimeZone().getOffset(curCalendar.getTimeInMillis())) / DateUtils.DAY_IN_MILLIS;
                long firstDay = (firstLoginTime + firstLogin.getTimeZone().getOffset(firstLoginTime)) / DateUtils.DAY_IN_MILLIS;
                // Local calendar days; the first-login day counts as day 1, e.g. a first login six
                // days ago gives remain_7.
                int days = (int) (curDay - firstDay) + 1;
                String remainpoint = "remain_" + days;

                if (mAdEventRemainList.contains(days + "")) {
                    // The per-day preference key keeps each remain_N event to a single upload,
                    // even across restarts.
                    if (!PlatformPropertySP.HasKeyFormSP(act, "pd_adevent_" + remainpoint)) {
                        MBILogManager.printAdEventLog(MBIServiceManager.getContext(), remainpoint, null);
                        PlatformLog.d("set adevent :" + remainpoint + " successed");
                        PlatformPropertySP.SetValueFormSP(act, "pd_adevent_" + remainpoint, "1");
                    } else {
                        PlatformLog.d("adevent " + remainpoint + " already upload");

                    }
                } else {
                    PlatformLog.d("adevent " + remainpoint + " not contain");
                }

            }

        } catch (Exception e) {
            PlatformLog.e("adevent check remain error!");
            PlatformLog.e(e.toString());
        }


    }

    /**
     * This and the remaining lifecycle hooks do nothing for this plugin.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume(Activity act) {

    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onStop(Activity act) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestart(Activity act) {

    }

    @Override
    public void resourceClear(Activity act) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity act) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
