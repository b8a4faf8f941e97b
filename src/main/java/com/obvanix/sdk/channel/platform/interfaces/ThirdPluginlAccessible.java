/*
 * Lists the calls the SDK hands to a third-party plug-in: the account and payment operations, a
 * free-form extension call, the data and ad events, and the Activity lifecycle. Most methods get
 * the current Activity; onNewIntent, onConfigurationChanged and onSaveInstanceState take only the
 * values Activity's own callbacks of those names receive.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * A third-party plug-in the SDK forwards its calls and the activity's lifecycle to.
 */
public interface ThirdPluginlAccessible {
    /**
     * Receives the PlatformConfig the SDK built, so the plug-in can read the settings and device
     * facts from it.
     */
    void init(Activity activity, PlatformConfig config);

    /**
     * Receives the role the game entered, the same ChannelGameInfo type InstanceCore keeps.
     */
    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    void login(Activity activity, boolean isAuto);

    void logout(Activity activity);

    void exit(Activity activity);

    /**
     * Gets the order id and the product as a GoodsItem, the same type the product list parses.
     */
    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    boolean payHistory(Activity activity);

    void switchUser(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void zdcCenter(Activity activity);

    /**
     * Takes a Bundle of parameters for calls that have no method of their own.
     */
    void extCommonAPI(Activity activity, Bundle param);

    /**
     * Passed the result codes and Intent unchanged, together with the Activity that received them.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void floatWindow(Activity activity, boolean show, int x, int y);

    boolean apiAvailable(int apiID);

    /**
     * @param data the data JSON
     * @param type the kind of data, e.g. "RoleLevelUp"
     */
    String doSetExtData(Activity activity, String data, String type);

    void onPrintAdGameEvent(Activity activity, String eventName, String eventValue);

    void resourceClear(Activity activity);
}
