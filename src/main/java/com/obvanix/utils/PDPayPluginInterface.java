/*
 * The SDK's contract with a pay plug-in: set it up once with orientation and data, ask it to pay
 * once per purchase, tell it the player at game start, and forward the host activity's lifecycle
 * and activity results to it.
 */
package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.utils.config.PDPayUserInfo;

/**
 * A pay plug-in: set up, pay, game start and the activity lifecycle.
 */
public interface PDPayPluginInterface {

    void init(Context context, boolean isLandscape, Bundle data);

    void doPay(Context context, Bundle data);

    void doStartGame(Activity activity, PDPayUserInfo payUserInfo);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);
}
