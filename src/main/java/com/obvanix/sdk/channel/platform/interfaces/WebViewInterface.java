package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

/**
 * A page shown in PlatformBaseWebActivity. The activity calls handleUI, sets the returned view as
 * its content, then calls handleData and handleWebView, and loads the URL handleUrl returns. It
 * hands its back key and activity results to the page.
 */
public interface WebViewInterface {

    String handleUrl(Activity activity);

    View handleUI(Activity activity);

    void handleData(Activity activity);

    WebView handleWebView(Activity activity);

    void handleSuccess(String result);

    void handleCancel();

    void handleFailed();

    void handleonBackPressed();

    void handleExit();

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
