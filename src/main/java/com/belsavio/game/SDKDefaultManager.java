/*
 * Default SDKInterface that DefaultActivity uses unless GetSDKManager is overridden. Nearly every
 * method only logs. The exceptions are init, which stores the activity and handler and clears
 * mInited; initSDK, which sets mInited; onKeyBack, which exits the app through Common; and the
 * getters, which return the account fields or fixed values. The protected fields start empty and
 * nothing here fills them, so subclasses that add a real SDK are expected to set them.
 */
package com.belsavio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belsavio.utils.Common;

public class SDKDefaultManager implements SDKInterface {
    // SDK Init
    protected Activity mActivity = null;
    protected Handler mHandler = null;
    /**
     * Set to false by init and to true by initSDK, so init must come first or initSDK's effect is
     * lost.
     */
    protected boolean mInited = false;

    /**
     * These account strings start empty, so getUserId, getPassword and getToken return "" unless a
     * subclass assigns them.
     */
    protected String mUserId = "";
    protected String mUserName = "";
    protected String mNickName = "";
    protected String mPassword = "";
    protected String mSessionId = "";

    public SDKDefaultManager() {

    }

    /**
     * DefaultActivity calls this from onCreate, and initSDK only later when the game asks for it.
     */
    public void init(Activity activity, Handler handler) {
        Log.d(Common.TAG, "SDKManager init");

        mActivity = activity;
        mHandler = handler;
        mInited = false;
    }

    public void initSDK() {
        Log.d(Common.TAG, "SDKManager initSDK");
        mInited = true;
    }

    public void login(int loginType) {
        Log.d(Common.TAG, "SDKManager login");
    }
    public void logout() {
        Log.d(Common.TAG, "SDKManager logout");
    }
    public void changeAccount() {
        Log.d(Common.TAG, "SDKManager changeAccount");
    }
    public String getToken() {
        // The token is the session id, not a separate value.
        return mSessionId;
    }
    /**
     * Fixed at false here, so DefaultActivity.isLogin reports false with this manager.
     */
    public boolean isLogin() {
        return false;
    }
    /**
     * Both platform ids are fixed at 0 here.
     */
    public int getPlatformId() {
        return 0;
    }
    public int getSubPlatformId() {
        return 0;
    }

    public String getUserId() {
        return mUserId;
    }
    public String getPassword() {
        return mPassword;
    }

    /**
     * DefaultActivity.pay passes its arguments by position, so its productId, name, desc and
     * userInfo arrive here as orderid, productId, money and extraInfo.
     */
    public void pay(String orderid, String productId, String money, String extraInfo) {
        Log.d(Common.TAG, "SDKManager pay");
    }

    public void sdkCommand(int commandId, String commandParam) {
        Log.d(Common.TAG, "SDKManager sdkCommand");
    }

    public void onTalkingDataEvent(String event)
    {
        Log.d(Common.TAG, "SDKManager onTalkingDataEvent");
    }

    public void onAppsFlyerEvent(String event)
    {
        Log.d(Common.TAG, "SDKManager onAppsFlyerEvent");
    }

    public String getSDKData(String key, String param) {
        Log.d(Common.TAG, "SDKManager getSDKData " + key + " param " + param);
        // Every key gets an empty string.
        return "";
    }

    // attach base context
    public void AttachBaseContext(Activity activity, Context context) {
        Log.d(Common.TAG, "SDKManager AttachBaseContext");
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(Common.TAG, "SDKManager onCreate");
    }

    public void onStart() {
        Log.d(Common.TAG, "SDKManager onStart");
    }

    public void onRestart() {
        Log.d(Common.TAG, "SDKManager onRestart");
    }

    public void onResume() {
        Log.d(Common.TAG, "SDKManager onResume");
    }

    public void onPause() {
        Log.d(Common.TAG, "SDKManager onPause");
    }

    public void onStop() {
        Log.d(Common.TAG, "SDKManager onStop");
    }

    public void onDestroy() {
        Log.d(Common.TAG, "SDKManager onDestroy");
    }

    /**
     * This default exits the app; DefaultActivity skips the call when the game has set
     * didBackKeyDown(true) for that press.
     */
    public void onKeyBack() {
        Log.d(Common.TAG, "SDKManager onKeyBack");
        Common.getInstance().exitApp();
    }

    public void onNewIntent(Intent intent) {
        Log.d(Common.TAG, "SDKManager onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Common.TAG, "SDKManager onActivityResult");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(Common.TAG, "SDKManager onSaveInstanceState");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(Common.TAG, "SDKManager onConfigurationChanged");

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(Common.TAG, "SDKManager onRequestPermissionsResult");
    }

    public void showSplash() {
        Log.d(Common.TAG, "SDKManager showSplash");
    }

    public void playCG()
    {
        Log.d(Common.TAG, "SDKManager playCG");
    }

    public void versionCheck()
    {
        Log.d(Common.TAG, "SDKManager versionCheck");
    }

    public void showGameNotice(){
        Log.d(Common.TAG, "SDKManager showGameNotice");
    }

    public void agreeProtocol(){
        Log.d(Common.TAG, "SDKManager agreeProtocol");
    }

    public void selectServerName(){
        Log.d(Common.TAG, "SDKManager selectServerName");
    }

    public void firstInputRoleName(){
        Log.d(Common.TAG, "SDKManager firstInputRoleName");
    }

    public void completeLoadRes(){
        Log.d(Common.TAG, "SDKManager completeLoadRes");
    }

    public void firstActiveApp(){
        Log.d(Common.TAG, "SDKManager firstActiveApp");
    }
}
