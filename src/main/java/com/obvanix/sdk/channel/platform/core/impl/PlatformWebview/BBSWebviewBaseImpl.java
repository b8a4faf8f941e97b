/*
 * Shows the forum web page in a WebView that the host Activity supplies. It builds a signed URL
 * from the role info and config, inflates the layout, sets up the WebView, and exposes a
 * JavaScript bridge named "pd". handleData must run before handleUrl, because it fills mGameInifo,
 * myPlatformConfig and sign_key. handleUI must run before handleWebView, because it fills mWebView
 * and mRefash_iv. Every close path reports through PlatformCallbackHandle.callBackOpenBBS and then
 * finishes the Activity. File chooser requests are kept as pending callbacks and answered in
 * onActivityResult.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class BBSWebviewBaseImpl implements WebViewInterface {

    private String mDataString;
    private String mCustomparams;
    private String mType;
    private int mHorizontalOffset, mVerticalOffset;
    private WebView mWebView;
    private Activity mActivity = null;
    private View mView, mpdLayoutRoot;
    private ChannelGameInfo mGameInifo;
    private PlatformConfig myPlatformConfig;
    /**
     * Set in handleUrl and read by getMd5Key, so the "t" query value and the sign are built from
     * the same timestamp.
     */
    private Long mTime;
    private Context mContext = null;
    private String mURL = "";
    private Handler handler = new Handler(Looper.getMainLooper());
    private GridView mGrideView;
    private PDShareInfo mPDShareInfo;
    private boolean canCallback_flag = true;
    private RelativeLayout rlContent;
    private FrameLayout mFrameLayout;
    private ImageView mBackImageView, mExitImageView, mBack_iv;
    private LinearLayout mWebviewHeader, mWebviewLoading, mWebLineBar;
    private TextView mLoadingTextView, mtitle_tv, mBack2Game_tv;
    private int mfullscreenflag;
    private int mtitleflag;
    private ImageView mRefash_iv;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private RelativeLayout mMainRelativeLayout;
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Read in handleData from the common properties and mixed only into the second MD5 stage of
     * getMd5Key.
     */
    private String sign_key;
    /**
     * Gates the refresh icon switching in onProgressChanged.
     */
    private boolean isLineBarShow = true;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while the JavaScript bridge
     * methods read it from the thread the WebView calls them on.
     */
    private volatile String mCurrentPageUrl;

    //BBS 分享参数
    public class BBS_SHARE_INFO {

        /**
         * Values of the "shareType" field sent by the page. Only "topic" builds share parameters
         * in handlBBSshare.
         */
        public static final String SHARETYPE_USER = "user";
        public static final String SHARETYPE_TOPIC = "topic";

        /**
         * Values of the "sharePlatform" field. "world" and "guild" go to the chat callback, and
         * the rest map to a numeric platform.
         */
        public static final String SHAREPLATFORM_WB = "wb";
        public static final String SHAREPLATFORM_QQ = "qq";
        public static final String SHAREPLATFORM_WORLD = "world";
        public static final String SHAREPLATFORM_GUILD = "guild";
        public static final String SHAREPLATFORM_WXMOMENT = "wxmoment";
        public static final String SHAREPLATFORM_WECHAT = "wx";

        /**
         * Values of the closeFlag argument to bbsShare. "1" finishes the Activity after a world or
         * guild share.
         */
        public static final String CLOSE_ON = "1";
        public static final String CLOSE_OFF = "0";
    }

    /**
     * Only stores the page type, page data, custom params and offsets. The Activity is stored here
     * and is set again in handleUI.
     */
    public BBSWebviewBaseImpl(int avoid, String htmlType, String pageData, String customparams, Activity activity, int mHorizontalOffset, int mVerticalOffset) {
        this.mActivity = activity;
        this.mType = htmlType;
        this.mDataString = pageData;
        this.mCustomparams = customparams;
        this.mHorizontalOffset = mHorizontalOffset;
        this.mVerticalOffset = mVerticalOffset;
    }

    @Override
    public String handleUrl(Activity activity) {
        // The forum page always loads index.html under the base forum URL, and the route is added
        // after "#/" in handleBBSUrl.
        String baseUrl = UrlParser.getInstance().getBBSWebUrl() + "/" + "index.html";
        StringBuilder stringBuilder = new StringBuilder(baseUrl);
        // A TreeMap keeps the keys in alphabetical order, so the query string always starts
        // "appkey=...&balance=...&channelId=..." no matter what order the puts happen in.
        SortedMap<String, Object> realParams = new TreeMap<>();
        // Must be set before getMd5Key runs, because the sign is computed from this same value.
        mTime = System.currentTimeMillis();
        String md5key = "";
        try {
            // If handleData has not run, myPlatformConfig or mGameInifo is null here; the
            // exception is caught below and the Activity is finished.
            realParams.put("token", InstanceCore.getPd_token());
            realParams.put("balance", mGameInifo.getBalance());
            realParams.put("channelId", myPlatformConfig.getChannelId());
            realParams.put("device", myPlatformConfig.getDeviceId());
            realParams.put("rolename", mGameInifo.getGameName());
            realParams.put("userid", mGameInifo.getGameUid());
            realParams.put("roleid", mGameInifo.getRoleId());
            realParams.put("rolelevel", mGameInifo.getRoleLevel());
            realParams.put("serverid", mGameInifo.getServerId());
            realParams.put("servername", mGameInifo.getServerName());
            realParams.put("viplevel", mGameInifo.getVipLevel());
            realParams.put("partyname", mGameInifo.getPartyName());
            realParams.put("clientVersion", myPlatformConfig.getSdkVersionName());
            realParams.put("horizontalOffset", mHorizontalOffset);
            realParams.put("verticalOffset", mVerticalOffset);
            realParams.put("clientVersion", myPlatformConfig.getSdkVersionName());
            realParams.put("customparams", mCustomparams);
            realParams.put("t", mTime);
            realParams.put("appkey", myPlatformConfig.getAppKey());
            // The "ecid" channel param is sent only for this one channel id, and only when the
            // param is non-empty.
            if (myPlatformConfig.getChannelId().equals("1000000002") && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
                realParams.put("ecid", PlatformConfig.getChannelParam("ecid"));
            }

            realParams.put("gameClientVersion", myPlatformConfig.getAppVersionName());
            realParams.put("packagename", myPlatformConfig.getPackagename());

            // Each value is URI-encoded and null values become empty. The sign is appended after
            // the sorted params, so "sign" is not itself one of the sorted keys.
            String string_params = transMapToString(realParams);
            md5key = getMd5Key();
            stringBuilder.append("?").append(string_params).append("&").append("sign=").append(md5key);
            mURL = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            handleExit();
            return "";
        }
        // The result is kept in mURL and is also returned. It has the form base/index.html?<sorted
        // params>&sign=<md5>#/<type>?<page data query>.
        return mURL = handleBBSUrl(mURL, mType, mDataString);
    }

    /**
     * For example, type "topic" with pageData {"id":5} turns "...&sign=ab" into
     * "...&sign=ab#/topic?id=5". With empty pageData the URL ends in "#/topic?".
     */
    private String handleBBSUrl(String oldUrl, String type, String pageData) {
        StringBuffer newUrlBuffer = new StringBuffer(oldUrl);
        newUrlBuffer.append("#/");
        newUrlBuffer.append(type);
        newUrlBuffer.append("?");

        String jsonQuery = getJsonDataToUrl(pageData);
        newUrlBuffer.append(jsonQuery);

        // the url carries the user token and sign, so only the page type is logged
        PlatformLog.e("final BBS url built, type :" + type);
        return newUrlBuffer.toString();
    }

    /**
     * Turns a flat JSON object into key=value pairs joined by "&", with values not encoded. A
     * nested object is written as its JSON text. Empty input or invalid JSON gives "".
     */
    private String getJsonDataToUrl(String pageData) {
        StringBuffer urlBuffer = new StringBuffer("");
        try {
            if (TextUtils.isEmpty(pageData)) {
                PlatformLog.d("Jsondata is null");
                return "";
            }
            JSONObject jsonObject = new JSONObject(pageData);
            Iterator<String> jsonIterator = jsonObject.keys();
            while (jsonIterator.hasNext()) {
                String key = jsonIterator.next();
                String value = jsonObject.get(key).toString();
                urlBuffer.append(key).append("=").append(value);
                // The separator goes only between pairs, so {"a":1,"b":2} gives "a=1&b=2" with no
                // trailing "&".
                if (jsonIterator.hasNext()) {
                    urlBuffer.append("&");
                }
            }
            PlatformLog.d("getJsonDataToUrl :" + urlBuffer.toString());
        } catch (Exception e) {
            PlatformLog.e("get Json Data error");
            PlatformLog.e(e);
        }
        return urlBuffer.toString();
    }

    /**
     * Two-stage MD5. The first stage hashes balance, channelId, roleId, roleLevel, serverId and
     * vipLevel, joined with no separator. The second hashes mTime, the first digest, the game uid
     * and sign_key, in that order. On any exception it returns "", so the URL ends with "sign=".
     */
    private String getMd5Key() {
        String key = "";
        try {
            // The operand order must match how the server rebuilds the sign. Reordering these
            // fields or inserting a separator changes the digest.
            String firstMD5 = SignUtils.stringToMD5(mGameInifo.getBalance() + myPlatformConfig.getChannelId()
                    + mGameInifo.getRoleId() + mGameInifo.getRoleLevel() + mGameInifo.getServerId() + mGameInifo.getVipLevel());

            String secondMD5 = SignUtils.stringToMD5(mTime + firstMD5 + mGameInifo.getGameUid() + sign_key);

            key = secondMD5;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }


    /**
     * Resources are looked up by name with getIdentifier, so the host package must contain the
     * pd_bbs_activity layout and these ids. This also sets mContext, which onProgressChanged later
     * uses.
     */
    @Override
    public View handleUI(Activity activity) {
        mContext = activity;
        mActivity = activity;
        ResourcesUtil.init(mContext);
        mView = View.inflate(mContext, mContext.getResources().getIdentifier("pd_bbs_activity", "layout", mContext.getPackageName()), null);
        mWebView = mView.findViewById(mContext.getResources().getIdentifier("pd_question_webView", "id", mContext.getPackageName()));
        mWebLineBar = mView.findViewById(mContext.getResources().getIdentifier("pd_question_lineLayout", "id", mContext.getPackageName()));
        // Both the hidden close icon and the exit text run onHandleclose, so either one reports
        // cancel and finishes the Activity.
        mBack_iv = mView.findViewById(mContext.getResources().getIdentifier("pd_webview_close_iv", "id", mContext.getPackageName()));
        mBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHandleclose();
            }
        });
        mBack_iv.setVisibility(View.GONE);
        mRefash_iv = mView.findViewById(mContext.getResources().getIdentifier("pd_webview_refash_iv", "id", mContext.getPackageName()));

        mBack2Game_tv = mView.findViewById(mContext.getResources().getIdentifier("pd_webview_exit_tv", "id", mContext.getPackageName()));
        mBack2Game_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHandleclose();
            }
        });
        return mView;
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
     * which becomes 28.
     */
    public static int dip2px(Context c, float dpValue) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void handleData(Activity activity) {
        // When the config is missing, handleExit finishes the Activity, but this method keeps
        // going. handleUrl then fails on the null config and returns "".
        myPlatformConfig = InstanceCore.getConfig();
        sign_key = PropertiesUtil.getCommPro(activity, "sign_key");
        if (myPlatformConfig == null) {
            PlatformLog.e("userDefined activity can not get config");
            handleExit();
        }
        try {
            mGameInifo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            PlatformLog.d("with no user info");
        }
        // An empty ChannelGameInfo stands in when no role is known, so the URL and sign are still
        // built, from its default values.
        if (mGameInifo == null) {
            mGameInifo = new ChannelGameInfo();
            PlatformLog.e("userDefined activity can not get gameinfo!");
        }
        if (mfullscreenflag == 2 && mtitleflag == 1) {
            if (this.mType != null) {
                mtitle_tv.setText(mType);
            } else {
                mtitle_tv.setText(ResourcesUtil.getString("app_name"));
            }

        }
    }

    @Override
    public WebView handleWebView(Activity activity) {

        // JavaScript must stay enabled, because the page talks to the SDK through the "pd" bridge
        // added below.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The listener always reloads, but onProgressChanged keeps the icon disabled while
        // progress is below 90.
        if (mRefash_iv != null) {
            mRefash_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mWebView.reload();
                }
            });
        }

        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setTextZoom(100);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // 将图片调整到适合webview的大小
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                PlatformLog.d("handleWebView,shouldOverrideUrlLoading:" + url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each page as it starts loading, so isBBSPage judges the page that is
                // actually loading, including after redirects.
                mCurrentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PlatformLog.d("handleWebView,onPageFinished:" + url);
                // Turns image auto-loading back on once a page finishes, if it was off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        // The chrome client drives the refresh icon from load progress and handles the page's file
        // upload requests.
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();
        // Page script calls the JSNotify methods as window.pd.onBBSClose(), window.pd.gotoUrl(...)
        // and window.pd.bbsShare(...).
        mWebView.addJavascriptInterface(new JSNotify(), "pd");
        return mWebView;
    }

    @Override
    public void handleSuccess(final String result) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PlatformCallbackHandle.callBackOpenBBS(Result.SUCCESS, "");
            }
        });
    }

    @Override
    public void handleCancel() {
        // Posted with runOnUiThread, which runs at once when already on the UI thread, so
        // onHandleclose reports cancel before it finishes the Activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformCallbackHandle.callBackOpenBBS(Result.CANCEL, "");
            }
        });
    }

    @Override
    public void handleFailed() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PlatformCallbackHandle.callBackOpenBBS(Result.CANCEL, "");
            }
        });
    }

    @Override
    public void handleonBackPressed() {
        /*
        * 说明：如果webview当前的网页有可返回的地址，则直接返回上一级网址，如果已经没有上一级页面，
        * 调用onHandleclose方法回调取消并关闭界面。
        * */
        if (mWebView.canGoBack()) {// 根据history判断是否有返回地址
            mWebView.goBack();
        } else {
            onHandleclose();
        }
    }

    /**
     * Cancel is reported first and then the Activity is finished, so the game hears about the
     * close before the screen goes away.
     */
    private void onHandleclose() {
        handleCancel();
        handleExit();
    }


    @Override
    public void handleExit() {
        // Null-safe, so it can be called before handleUI or handleData has stored an Activity.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Used after a world or guild share when the page asks to close: it reports success instead of
     * cancel, then finishes.
     */
    public void handleShareSuccess() {
        handleSuccess("");
        handleExit();
    }

    /**
     * Compares only the host and scheme with the base forum URL, ignoring case; port and path are
     * not checked. A page on the same host over another scheme fails. A null or empty current URL,
     * a null base host or a parse error gives false.
     */
    private boolean isBBSPage() {
        String pageUrl = mCurrentPageUrl;
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        try {
            Uri page = Uri.parse(pageUrl);
            Uri base = Uri.parse(UrlParser.getInstance().getBBSWebUrl());
            return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                    && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Exposed as "pd". Each method first checks that the current page is on the forum host, so
     * pages reached by navigating away cannot close the view, open intents or share.
     */
    public class JSNotify {


        /**
         * Same result as the close button: cancel is reported, then the Activity is finished.
         */
        @JavascriptInterface
        public void onBBSClose() {
            if (!isBBSPage()) {
                PlatformLog.e("onBBSClose called from page outside bbs");
                return;
            }
            handleCancel();
            handleExit();
        }


        @JavascriptInterface
        public void gotoUrl(String webopen) {
            if (!isBBSPage()) {
                PlatformLog.e("gotoUrl called from page outside bbs");
                return;
            }
            Intent intent = new Intent();
            try {
                PlatformLog.d("webopen is :" + webopen);
                new URL(webopen);
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(webopen);
                intent.setData(content_url);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.e("webopen url is not url");
            }
        }

        @JavascriptInterface
        public void bbsShare(final String closeFlag, final String params) {
            PlatformLog.d(" js call bbsShare start :" + "closeFlag[" + closeFlag + "] " + "params: [" + params + "]");
            if (!isBBSPage()) {
                PlatformLog.e("bbsShare called from page outside bbs");
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlBBSshare(mActivity, closeFlag, params);
                }
            });
        }

    }


    /**
     * World and guild shares forward the page's whole JSON to callBackSendPageToChatBBS and return
     * early. The other platforms map to shareType 3 and a number: wx gives 1, wxmoment gives 2, wb
     * gives 3, and qq keeps 0. Only topic shares then fill in Text, Title, Url and ImagePath.
     */
    private void handlBBSshare(Activity activity, String closeFlag, String params) {
        int share_platform = 0;
        JSONObject jsonObject_params = new JSONObject();

        mPDShareInfo = new PDShareInfo();
        try {
            // A missing sharePlatform or shareType key, invalid JSON, or a null closeFlag throws
            // inside this try, and all of them end at the catch below.
            JSONObject jsonObject = new JSONObject(params);

            String share_platform_str = jsonObject.getString("sharePlatform");
            String share_type = jsonObject.getString("shareType");

            switch (share_platform_str) {
                case BBS_SHARE_INFO.SHAREPLATFORM_WORLD:
                case BBS_SHARE_INFO.SHAREPLATFORM_GUILD:
                    PlatformCallbackHandle.callBackSendPageToChatBBS(Result.SUCCESS, jsonObject.toString());
                    // "1" finishes the Activity with a success result; any other value leaves the
                    // forum open.
                    if(closeFlag.equals(BBS_SHARE_INFO.CLOSE_ON)){
                        handleShareSuccess();
                    }

                    return;
                case BBS_SHARE_INFO.SHAREPLATFORM_QQ:
                    jsonObject_params.put("shareType", 3);
                    break;
                case BBS_SHARE_INFO.SHAREPLATFORM_WB:
                    jsonObject_params.put("shareType", 3);
                    share_platform = 3;
                    break;
                case BBS_SHARE_INFO.SHAREPLATFORM_WXMOMENT:
                    jsonObject_params.put("shareType", 3);
                    share_platform = 2;
                    break;
                case BBS_SHARE_INFO.SHAREPLATFORM_WECHAT:
                    jsonObject_params.put("shareType", 3);
                    share_platform = 1;
                    break;
                default:
                    break;
            }

            if (share_type.equals(BBS_SHARE_INFO.SHARETYPE_TOPIC)) {
                // All four topic fields are required, because getString throws when any one is
                // missing.
                String url = jsonObject.getString("url");
                String title = jsonObject.getString("title");
                String content = jsonObject.getString("content");
                String imageurl = jsonObject.getString("imageUrl");

                jsonObject_params.put("Text", content);
                jsonObject_params.put("Title", title);
                jsonObject_params.put("Url", url);
                jsonObject_params.put("ImagePath", imageurl);
                jsonObject_params.put("sharePlatform", share_platform);

            } else {
                PlatformLog.e("user sharetype 不支持平台分享");
            }

        } catch (Exception e) {
            PlatformLog.e("解析错误");
        }
    }

    private String getCallbackMsg(String actionText, String dataString) {
        JSONObject object = new JSONObject();
        try {

            object.put("action", this.mDataString);
            if (!TextUtils.isEmpty(actionText)) {
                PlatformLog.e("getCallbackMsg key is empty");
                object.put(actionText, dataString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Joins entries as key=value with "&" between them, writing null values as empty and encoding
     * the values. For example, {a=1 2, b=null} gives "a=1%202&b=".
     */
    private String transMapToString(Map map) {
        StringBuffer stringBuffer = new StringBuffer();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            stringBuffer.append(entry.getKey().toString() + "=");
            // Uri.encode escapes everything except unreserved characters, so a space becomes %20
            // and "&" or "=" inside a value cannot split the query.
            stringBuffer.append(entry.getValue() == null ? "" : Uri.encode(entry.getValue().toString()));

            stringBuffer.append(iterator.hasNext() ? "&" : "");
        }
        return stringBuffer.toString();
    }

    /**
     * XORs each UTF-8 byte with mask, so applying the same mask twice gives back the original
     * bytes. A mask of 0 returns the input unchanged, and an encoding failure returns null.
     */
    private String decode(String s, byte mask) {

        if (mask == 0) {
            return s;
        }
        try {
            byte[] sByte = s.getBytes("UTF-8");
            for (int i = 0; i < sByte.length; i++) {
                sByte[i] = (byte) (sByte[i] ^ mask);
            }
            String value = new String(sByte);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("get string utf-8 decode error");
            return null;
        }
    }

    /**
     * Opens an image chooser for the single-Uri upload callback.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Only one single-Uri request can be pending; a new request replaces the stored callback
        // before the old one is answered.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // The request code lets onActivityResult send the picked image to this callback rather
        // than to the array callback.
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Opens an image chooser for the Uri-array upload callback of onShowFileChooser.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> filePathCallback) {
        // Kept until onActivityResult answers it with request code
        // FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.mUploadMessage) {
                return;
            }
            Uri result = null;
            // A cancelled chooser or a result without data leaves result null, and null is passed
            // to the callback.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result != null) {
                String path = ImageFilePath.getPath(mActivity, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            this.mUploadMessage.onReceiveValue(result);
            this.mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == this.mUploadMessageForAndroid5) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result != null) {
                this.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // A cancelled or empty result is answered with an empty array rather than being
                // left unanswered.
                this.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            this.mUploadMessageForAndroid5 = null;
        }
    }

    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // At 90 percent or more the refresh button is enabled with the refresh drawable; below
            // that it is disabled and shows the close drawable.
            if (isLineBarShow) {
                if (newProgress >= 90) {
                    mRefash_iv.setEnabled(true);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_refash", "drawable", mContext.getPackageName()));
                } else {
                    mRefash_iv.setEnabled(false);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_close", "drawable", mContext.getPackageName()));
                }
            }


            // The WebView is made visible at full progress only when the page data is exactly
            // "notice".
            if (newProgress >= 100) {
                if ("notice".equals(mDataString))
                    mWebView.setVisibility(View.VISIBLE);
            }
        }

        // These openFileChooser overloads do not override any public WebChromeClient method, and
        // all of them go through the single-Uri path.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            openFileChooserImplForAndroid5(filePathCallback);
            // Returning true takes over the request, so filePathCallback must be answered later in
            // onActivityResult.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

    };
}
