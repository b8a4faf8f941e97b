/*
 * Declares the calls a platform SDK adapter supplies to the game. These cover setup with an
 * Activity and a Handler, login, logout and payment, and queries for user id, token and platform
 * ids. They also cover argument-free hooks for points in the game flow, analytics events, and
 * forwarding of Activity callbacks. The interface fixes no call order; that is left to
 * implementations and their callers.
 */
package com.belsavio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public interface  SDKInterface {
    void init(Activity activity, Handler handler);
    void initSDK();
    void AttachBaseContext(Activity activity, Context base);
    void login(int loginType);
    void logout();
    void firstActiveApp() ;
    void completeLoadRes();
    void agreeProtocol();
    void selectServerName();
    void versionCheck();
    void firstInputRoleName();
    void playCG();
    void changeAccount();
    void showGameNotice();
    void showSplash();
    boolean isLogin();
    void pay(String productId, String orderId, String callbackUrl, String sdkchannel);
    void sdkCommand(int commandId, String commandParam);
    String getUserId();
    String getToken();
    String getPassword();
    String getSDKData(String type, String extra);
    int getPlatformId();
    int getSubPlatformId();
    /**
     * From here to the end the parameter lists match the Android Activity callbacks of the same
     * names, so a host Activity can pass its own arguments straight through.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onNewIntent(Intent intent);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onTalkingDataEvent(String jString);
    void onAppsFlyerEvent(String jString);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onSaveInstanceState(Bundle outState);
    void onCreate(Bundle savedInstanceState);
    void onKeyBack();
    void onConfigurationChanged(Configuration newConfig);
}
