package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Hosts one WebViewInterface page. The page object cannot travel in an Intent, so CreateWebView
 * hands it over in a static field that the new activity takes once.
 */
public class PlatformBaseWebActivity extends Activity {

    private static final String EXTRA_LANDSCAPE = "pd_web_landscape";
    private static WebViewInterface sPendingWebView;

    private WebViewInterface mWebViewInterface;
    private WebView mWebView;

    /**
     * Opens the page. With isLandscape the page keeps to landscape; otherwise it follows the
     * device.
     */
    public static void CreateWebView(Activity activity, WebViewInterface webViewInterface, boolean isLandscape) {
        sPendingWebView = webViewInterface;
        Intent intent = new Intent(activity, PlatformBaseWebActivity.class);
        intent.putExtra(EXTRA_LANDSCAPE, isLandscape);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebViewInterface = sPendingWebView;
        sPendingWebView = null;
        if (mWebViewInterface == null) {
            // recreated after the process was killed: the page is gone
            PlatformLog.e("web activity started without a page");
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(mWebViewInterface.handleUI(this));
        mWebViewInterface.handleData(this);
        mWebView = mWebViewInterface.handleWebView(this);
        String url = mWebViewInterface.handleUrl(this);
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebViewInterface != null) {
            mWebViewInterface.handleonBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebViewInterface != null) {
            mWebViewInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
