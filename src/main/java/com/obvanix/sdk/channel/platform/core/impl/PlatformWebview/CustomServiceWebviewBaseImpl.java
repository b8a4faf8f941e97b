/*
 * Opens the customer-service web page inside the SDK's web activity. handleUrl builds the address
 * from the settings, InstanceCore's config, the SDK language and the session's user and token,
 * each URL-encoded. handleUI must run before handleWebView and the back key handler, because it
 * inflates the view and finds the WebView they use. Closing through the icon, the exit text or the
 * last back press logs a cancel and finishes the activity; success, failure and activity results
 * only log or do nothing.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.net.URLEncoder;

/**
 * The web customer-service page: cs_url of the settings, /cs/index.html, with the app key, channel,
 * language and the logged-in user. It uses the BBS page's layout; the exit text, the close icon and
 * the back key close it.
 */
public class CustomServiceWebviewBaseImpl implements WebViewInterface {

    /**
     * Set in handleUI; until then handleExit does nothing and the WebView calls would throw on
     * null.
     */
    private Activity mActivity;
    private View mView;
    private WebView mWebView;

    public CustomServiceWebviewBaseImpl() {
    }

    @Override
    public String handleUrl(Activity activity) {
        // The base comes from cs_url in the settings; the fixed path is appended as is, without
        // checking for a trailing slash.
        StringBuilder url = new StringBuilder(PropertiesUtil.getCommPro(activity, "cs_url")).append("/cs/index.html");
        PlatformConfig config = InstanceCore.getConfig();
        // An exception stops the appending, so the URL keeps only the parameters added before it.
        try {
            // Without a config, appkey and channelId are sent empty rather than leaving the
            // parameters out.
            url.append("?appkey=").append(encode(config == null ? "" : config.getAppKey()))
                    .append("&channelId=").append(encode(config == null ? "" : config.getChannelId()))
                    .append("&lang=").append(encode(LangueManager.getSDKLangue(activity)))
                    .append("&userid=").append(encode(InstanceCore.getUserId()))
                    .append("&token=").append(encode(InstanceCore.getPd_token()));
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return url.toString();
    }

    /**
     * Null becomes "" first; URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(PDWebContants.checkEmpty(value), "UTF-8");
    }

    @Override
    public View handleUI(Activity activity) {
        mActivity = activity;
        mView = View.inflate(activity, ResourcesUtil.getLayout("pd_bbs_activity"), null);
        mWebView = mView.findViewById(ResourcesUtil.getId("pd_question_webView"));
        // One listener serves both the close icon and the exit text, so they behave the same.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleCancel();
                handleExit();
            }
        };
        mView.findViewById(ResourcesUtil.getId("pd_webview_close_iv")).setOnClickListener(close);
        mView.findViewById(ResourcesUtil.getId("pd_webview_exit_tv")).setOnClickListener(close);
        mView.findViewById(ResourcesUtil.getId("pd_webview_refash_iv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.reload();
            }
        });
        return mView;
    }

    @Override
    public void handleData(Activity activity) {
    }

    @Override
    public WebView handleWebView(Activity activity) {
        // JavaScript and DOM storage are turned on for the page, and a plain WebViewClient makes
        // links open inside this WebView instead of an outside browser.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        return mWebView;
    }

    @Override
    public void handleSuccess(String result) {
        PlatformLog.d("customer service page success");
    }

    @Override
    public void handleCancel() {
        PlatformLog.d("customer service page closed");
    }

    @Override
    public void handleFailed() {
        PlatformLog.d("customer service page failed");
    }

    @Override
    public void handleonBackPressed() {
        // The back key first walks the page history and closes only once there is nothing to go
        // back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            handleCancel();
            handleExit();
        }
    }

    @Override
    public void handleExit() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
