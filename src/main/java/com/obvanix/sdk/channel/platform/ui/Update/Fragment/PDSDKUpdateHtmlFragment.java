/*
 * Shows an update prompt as a dialog that hosts a bundled HTML page in a WebView, and wires the
 * page to native actions. onCreateView runs initView, which configures the WebView and blocks the
 * back key, then initData, which reads the download info from the arguments and the platform
 * config, then initEvent, which builds the asset URL with query parameters and loads it. When a
 * page finishes loading, the update title and description are pushed into it through its
 * receiverOcMSG function. The page calls back through the object exposed as pdActv to quit, open
 * the download URL or open a help link, while onResume sizes the window by orientation.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.PDWebContants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Base.ZlDialogFragment;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;

import java.net.URLEncoder;

public class PDSDKUpdateHtmlFragment extends ZlDialogFragment {
    private Bundle mBundle;
    private WebView mWebView;
    private Activity mActivity;
    private PlatformConfig mPlatformConfig;
    private ZlDownloadAppInfo mzlDownloadAppInfo;
    /**
     * Keeps the host activity, which onResume, initView, initEvent and the JavaScript bridge all
     * read; onAttach runs before onCreateView, so it is set by then.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourcesUtil.getLayout("pd_platform_sdk_dialog_update_html");
        View view = inflater.inflate(layoutId, container, false);
        // initData must run before initEvent, because initEvent reads mPlatformConfig; initView
        // must come first, because initEvent loads into mWebView.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    public void onResume() {
        super.onResume();
        int w;
        int h;
        // Portrait uses the full display size from DisplayMetrics; any other orientation uses the
        // two fixed dimension resources.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            PlatformLog.d("当前强更页面是竖屏，使用全屏展示");
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            w = dm.widthPixels;
            h = dm.heightPixels;
        } else {
            w = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_update_custom_w"));
            h = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_platform_dialog_layout_update_custom_h"));

        }
        getDialog().getWindow().setLayout(w, h);
    }

    protected void initView(View view) {
        // The WebView id is looked up by name against the activity's package at runtime rather
        // than through ResourcesUtil.
        int webViewId = view.getResources().getIdentifier("update_web_view", "id", mActivity.getPackageName());
        mWebView = view.findViewById(webViewId);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays inside this WebView; returning true tells the WebView the
                // client has handled the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PlatformLog.d("onPageFinished:" + url);
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages reached by links, and passes
                // both strings as single-quoted JS arguments. For example, a title of It's becomes
                // 'It\'s'. A null field yields null from escapeJs, and concatenation then inserts
                // the text null.
                mWebView.loadUrl("javascript:receiverOcMSG('" + escapeJs(mzlDownloadAppInfo.getUpdate_title()) + "','" + escapeJs(mzlDownloadAppInfo.getUpdate_description()) + "')");
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error is only logged; the dialog stays open over whatever the WebView
                // shows.
                PlatformLog.e("加载强更URL失败 ：" + failingUrl + " description :" + description);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PlatformLog.d("onPageStarted:" + url);
                super.onPageStarted(view, url, favicon);
            }
        });
        // JavaScript must be on for the receiverOcMSG call and for the pdActv bridge to work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);//禁用水平滚动条

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // Page scripts reach UpdateJSNotify as window.pdActv, for example pdActv.updateStart().
        mWebView.addJavascriptInterface(new UpdateJSNotify(), "pdActv");

        //设置支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key, on both down and up, keeps the dialog from being closed
                // with back; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    // 转义后放入单引号包围的JS字符串参数中
    private static String escapeJs(String s) {
        if (s == null) {
            // Null passes through unchanged, so the caller decides what ends up in the script.
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and newlines are
        // not doubled again; a'b\ becomes a\'b\\.
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * These methods are invoked from page JavaScript, and the WebView calls them on its own thread
     * rather than the UI thread.
     */
    public class UpdateJSNotify {

        @JavascriptInterface
        public void updateCancel() {
            // Finishes the host activity and then asks the update manager to exit the app.
            mActivity.finish();
            PDPlatformUpdateManager.getInstance().onExitThisApp();
        }
        @JavascriptInterface
        public void updateStart() {
            // Opens the download URL with ACTION_VIEW so the system picks a handler; the dialog
            // stays open.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(mzlDownloadAppInfo.getDownload_url());
            intent.setData(content_url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void updateOpenHelp(String helpUrl) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The help URL is whatever the page passes in.
            Uri content_url = Uri.parse(helpUrl);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    @Override
    protected void initEvent() {
        try {
            String pageUrl = "";
            String lang = LangueManager.getSDKLangue(mActivity);
            //防空处理
            lang = PDWebContants.checkEmpty(lang);
            // The language is URL-encoded twice, so the page must decode twice. For example, "a b"
            // becomes "a+b" and then "a%2Bb".
            lang = URLEncoder.encode(lang, "UTF-8");
            //二次编码
            lang = URLEncoder.encode(lang, "UTF-8");
            // Without a config, the page loads with no query string. With one, the values other
            // than lang are appended unencoded.
            if (mPlatformConfig != null) {
                int qatype = mPlatformConfig.getDebugMode();
                String appkey = mPlatformConfig.getAppKey();
                String channelId = mPlatformConfig.getChannelId();
                String ecid = mPlatformConfig.getEcid();
                StringBuffer url = new StringBuffer("file:///android_asset/updateHtml/index.html?");
                url.append("qatype=").append(qatype).
                        append("&appkey=").append(appkey).
                        append("&lang=").append(lang).
                        append("&channelId=").append(channelId).
                        append("&ecid=").append(ecid);
                pageUrl = url.toString();
            } else {
                pageUrl = "file:///android_asset/updateHtml/index.html";
            }

            PlatformLog.e("update url :" + pageUrl);
            // Any exception above lands in the empty catch, and the page is then not loaded.
            mWebView.loadUrl(pageUrl);
        } catch (Exception e) {

        }
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        mzlDownloadAppInfo = new ZlDownloadAppInfo();
        // The download info comes from the "DownloadAppInfo" serializable argument; onPageFinished
        // later reads its title and description.
        mzlDownloadAppInfo = (ZlDownloadAppInfo) mBundle.getSerializable("DownloadAppInfo");
        // This config may be null, and initEvent then loads the page without parameters.
        mPlatformConfig = InstanceCore.getConfig();
    }

    /**
     * Callers pass a bundle holding "DownloadAppInfo"; the dialog style is resolved by name.
     */
    public static PDSDKUpdateHtmlFragment newInstance(Bundle args) {
        PDSDKUpdateHtmlFragment fragment = new PDSDKUpdateHtmlFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyle("pd_sdk_platform_main_dialog"));
        return fragment;
    }
}
