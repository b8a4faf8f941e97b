/*
 * Stands in for the third-party channel interface with a do-nothing body for every method, so
 * calls made through ThirdPluginlAccessible complete without any effect. The three methods that
 * return values give fixed defaults: false from payHistory and apiAvailable, and null from
 * doSetExtData.
 */
package com.obvanix.sdk.channel.platform.core.impl.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

/**
 * 空实现，防止第三方SDK没有实现，当调用了方法或者其他需要调用第三方的操作，有个空的壳子，不然会崩溃
 */
public class ThirdPluginEmptyImpl implements ThirdPluginlAccessible {

    /**
     * Ignores both the activity and the config, so nothing is set up here and no later call in
     * this class depends on an earlier init.
     */
    @Override
    public void init(Activity activity, PlatformConfig config) {

    }

    @Override
    public void gameStarted(Activity activity,ChannelGameInfo gameInfo) {

    }
    @Override
    public void login(Activity activity, boolean isAuto) {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    /**
     * Takes no payment action and reports nothing back, because the method is void and the body is
     * empty; extData and goodsItem are dropped.
     */
    @Override
    public void pay(Activity activity, String extData, GoodsItem goodsItem) {

    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void switchUser(Activity activity) {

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

    @Override
    public void extCommonAPI(Activity activity,Bundle param) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void floatWindow(Activity activity, boolean bShow, int x, int y) {

    }

    /**
     * Returns false for every apiID, including unknown ones, so any caller that tests availability
     * before using a feature will skip that feature.
     */
    @Override
    public boolean apiAvailable(int apiID) {
        return false;
    }

    /**
     * Returns null rather than an empty string for every type and params pair; a caller that calls
     * a method on the result without a null check would get a NullPointerException.
     */
    @Override
    public String doSetExtData(Activity activity, String type, String params) {
        return null;
    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String eventType, String extParams) {

    }

    @Override
    public void resourceClear(Activity activity){

    }
}
