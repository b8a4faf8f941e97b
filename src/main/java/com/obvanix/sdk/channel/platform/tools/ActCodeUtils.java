/*
 * Runs an activation-code gate after a channel login. init stores the activity and config and
 * reads the on/off flag; sendActRequest either reports success at once or calls
 * sendrequestBilling, which verifies the login token with the gateway and reads back the user's
 * activation state and userid. When the server says the user is not activated, a dialog takes a
 * pasted or typed code, checks it locally as nine letters or digits, then posts it through
 * chekActivation. The ActCodeCallback hears success only when the server confirms it. All state
 * sits on one shared singleton, so init must run before sendActRequest.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.core.result.ResultHandle;
import com.obvanix.sdk.channel.platform.interfaces.ActCodeCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码相关功能
 */
public class ActCodeUtils {

    /**
     * JSON keys of the activation request body built by getACTJson.
     */
    public static class ACTContants {
        final static String KEY_BODY_USER_ID = "userid";
        final static String KEY_BODY_APPKEY = "appkey";
        final static String KEY_BODY_CARD_CODE = "card_code";
        final static String KEY_BODY_CHANNELID = "card_channel";

        final static String KEY_LANGUAGE_CODE = "language_code";
    }

    /**
     * Relative path resolved by UrlParser.getACTRequest when the code is submitted.
     */
    private static String activateurl = "activity/cmn/activate/activate.do";
    /**
     * Passed to UrlParser.getGatewayURL for the token check that comes before the dialog.
     */
    private static String verifyUrl = "/cs/verifyToken.json";

    private Dialog mActDialog;
    private Activity mActivity;
    private PlatformConfig mPlatformConfig;

    /**
     * Set from the verify response; 0 means the user still needs a code and opens the dialog, any
     * other value counts as already active.
     */
    private int activation;

    /**
     * Userid from the verify response, sent as userid in the activation body. Until a verify
     * succeeds it is null, and putOpt then leaves the key out.
     */
    private String Userid;

    /**
     * 激活码接口回调
     */
    private ActCodeCallback mActCodeCallback;

    private String mActMsg;
    /**
     * Written by doActivation and read by chekActivation when it builds the body, so it always
     * holds the last code that passed the format check or was rejected.
     */
    private String mActivation_code; // 激活码内容
    private Dialog mLoadingDialog;
    private TextView mActMsgTextView;
    private EditText act_code_input;
    private View actButton, pasteButton;

    /**
     * 激活码的开关
     */
    private String mActFlag = "0";
    /**
     * 复制出来的结果
     */
    private String resultString = "";
    /**
     * Looked up lazily on the first paste, then reused.
     */
    private ClipboardManager mClipboard;

    /**
     * Eagerly created single instance; every caller shares the dialogs, config and callback held
     * in its fields.
     */
    private static final ActCodeUtils ourInstance = new ActCodeUtils();

    private ActCodeUtils() {
    }

    public static ActCodeUtils getInstance() {
        return ourInstance;
    }


    /**
     * Any null argument only logs and returns, leaving the previous config in place. mAccessible
     * is checked but not stored.
     */
    public void init(Activity activity, PlatformConfig platformConfig, ChannelAccessible mAccessible) {
        if (activity == null || platformConfig == null || mAccessible == null) {
            PlatformLog.e("ACTCode init 检查参数没有通过");
            return;
        }
        this.mPlatformConfig = platformConfig;
        this.mActivity = activity;
        // Only the exact string "1" turns activation on. The field starts as "0", so
        // sendActRequest skips activation until init has read the flag.
        mActFlag = platformConfig.getActcode_flag();

        if (mActFlag.equals("1")) {
            PlatformLog.d("开启了激活功能");
        } else {
            PlatformLog.d("激活功能未开启");
        }
    }

    /**
     * 渠道登陆 调用激活验证函数
     */
    public void sendrequestBilling(Bundle bundle, ActCodeCallback mActCodeCallback) {
        // Without a callback nothing can be reported, so the error is only logged.
        if (mActCodeCallback == null) {
            PlatformLog.e("actCodeCallback is null", "-2");
            return;
        }

        if (bundle == null) {
            printErrorMesg("bundle is null!", -1, mActCodeCallback);
            return;
        }

        // The caller's bundle supplies only token and oid; everything else comes from the config
        // stored by init.
        String token = bundle.getString("token");
        String newUserId = bundle.getString("oid");

        Bundle mBundle = new Bundle();
        mBundle.putString("userip", mPlatformConfig.getIp());
        mBundle.putString("deviceid", mPlatformConfig.getDeviceId());
        mBundle.putString("token", token);
        mBundle.putString("oid", newUserId);
        // isdebug is "1" only when debug mode equals 1; any other mode sends "0".
        mBundle.putString("isdebug", (mPlatformConfig.getDebugMode() == 1 ? "1" : "0"));
        mBundle.putString("channel_id", mPlatformConfig.getChannelId());
        mBundle.putString("opcode", "10001");

        // A success login result is built locally so its JSON supplies the data, opcode and
        // channel_id fields the gateway request needs.
        int logincode = PlatformMessage.getLoginCode(Result.SUCCESS);
        String reason = PlatformMessage.getContentByCode(logincode);
        String loginResult = ResultHandle.getLoginResult(logincode, reason, mBundle);

        try {
            JSONObject object = new JSONObject(loginResult);
            JSONObject loginObject = new JSONObject();
            loginObject.put("data", object.getString("data"));
            loginObject.put("opcode", object.getString("opcode"));
            // Any of the three keys missing throws here and lands in the outer catch. The loading
            // dialog is shown only after this, so that failure path has nothing to hide.
            loginObject.put("channelid", object.getString("channel_id"));

            /** 显示loading */
            showLoadingDialog(mActivity);

            // The request goes out asynchronously. Both handlers dismiss the loading dialog first,
            // and each outcome ends in exactly one of onSuccess, onFailed or the activation
            // dialog.
            NetworkPlatform.getInstance().requestVerifyTokenReal(UrlParser.getInstance().getGatewayURL(verifyUrl), loginObject, new OnNetworkCallBack<String, String>() {
                @Override
                public void onHandlerError(Object[] object, HandleStatus mHandleStatus, String result, HandleError mHandleError) {
                    hideLoadingDialog();
                    printErrorMesg("网络请求异常", -1, mActCodeCallback);
                }

                @Override
                public void onHandlerResult(Object[] object, HandleStatus mHandleStatus, String result) {

                    hideLoadingDialog();

                    // The raw response is passed through DesUtil.getPdxvReceiveString; an empty
                    // result is treated as bad data.
                    String jsonString = DesUtil.getPdxvReceiveString(result);

                    if (!TextUtils.isEmpty(jsonString)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // A missing status, activation or userid throws from getInt or
                            // getString and is reported as a JSON parse failure.
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                activation = jsonObject.getInt("activation");
                                Userid = jsonObject.getString("userid");
                                // Here the callback is held back; it is answered later by
                                // chekActivation once the entered code is accepted.
                                if (activation == 0) {
                                    showActDialog(mActivity, mActCodeCallback);
                                } else {
                                    mActCodeCallback.onSuccess("激活未开启或已激活", 0);
                                }
                            } else {
                                printErrorMesg("status error :is :" + status, -1, mActCodeCallback);
                            }
                        } catch (Exception e) {
                            PlatformLog.e(e);
                            printErrorMesg("返回数据解析json异常", -1, mActCodeCallback);
                        }
                    } else {
                        printErrorMesg("billing 返回数据异常", -1, mActCodeCallback);
                    }
                }

                @Override
                public void onHandlerFinish(Object[] object, HandleStatus mHandleStatus) {
                }
            });

        } catch (Exception e) {
            PlatformLog.e(e.toString());
            printErrorMesg("组装数据json异常", -1, mActCodeCallback);
        }
    }

    private void showLoadingDialog(Context ctx) {
        // A new dialog is created on each call, and the field keeps only the latest one for
        // hideLoadingDialog.
        mLoadingDialog = new Dialog(ctx);
        mLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        // Content comes from a named layout resolved at runtime by ResourcesUtil.
        View dialogView = View.inflate(ctx, ResourcesUtil.getLayout("pd_platform_sdk_loading_dialog"), null);
        mLoadingDialog.setContentView(dialogView);
        mLoadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 激活码
     *
     * @param context
     * @param mActCodeCallback
     */
    private void showActDialog(Context context, ActCodeCallback mActCodeCallback) {
        // Saved so the asynchronous activation response in chekActivation can reach the same
        // caller.
        this.mActCodeCallback = mActCodeCallback;

        // 使用自定义布局，不需要Title
        mActDialog = new Dialog(context);
        mActDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View dialogView = View.inflate(context, ResourcesUtil.getLayout("pd_platform_sdk_activation"), null);
        mActDialog.setContentView(dialogView);
        // Not cancelable, so the dialog closes only through hideActDialog after a successful
        // activation.
        mActDialog.setCancelable(false); // 点击其它地方不响应消失
        //  Dialog大小设置
        int layout_w = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_act_dialog_layout_w"));
        int layout_h = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_act_dialog_layout_h"));
        // Width and height come from dimension resources instead of wrap-content.
        mActDialog.getWindow().setLayout(layout_w, layout_h);

        //  关联页面上的元素
        actButton = dialogView.findViewById(ResourcesUtil.getId("pd_sdk_btn_activation")); // 激活按钮
        pasteButton = dialogView.findViewById(ResourcesUtil.getId("pd_sdk_btn_paste")); // 粘贴按钮
        act_code_input = (EditText) dialogView.findViewById(ResourcesUtil.getId("pd_sdk_act_input")); // 输入框
        mActMsgTextView = (TextView) dialogView.findViewById(ResourcesUtil.getId("pd_sdk_activation_msg_tv")); // 提示语


        // Shown as the prompt above the input; the resource is resolved by name, like the view
        // ids.
        mActMsg = context.getResources().getString(ResourcesUtil.getString("pd_sdk_act_Dialog_activation_showMsg"));
        PlatformLog.d("act msg :" + mActMsg);
        mActMsgTextView.setText(mActMsg);

        //激活方式
        actButton.setOnClickListener(mOnClickListener);
        //粘贴方式
        pasteButton.setOnClickListener(mOnClickListener);

        mActDialog.show();
    }

    /**
     * One listener serves both buttons, telling them apart by comparing the view id with ids
     * resolved by name.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourcesUtil.getId("pd_sdk_act_back")) {//返回按钮，不做处理
            } else if (id == ResourcesUtil.getId("pd_sdk_btn_paste")) {//粘贴
                pasteToResult();
            } else if (id == ResourcesUtil.getId("pd_sdk_btn_activation")) {//开始激活，需要做防止重复提交
                // Debounces taps: the button is re-enabled after 1000 ms whether or not the
                // request has answered, so a second submit is possible after one second.
                actButton.setEnabled(false);
                doActivation();
                //1S 后在设置为可用状态
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actButton.setEnabled(true);
                    }
                }, 1000);
            }
        }
    };


    /**
     * Also runs on successful activation, after the callback has been told.
     */
    private void hideActDialog() {
        if (mActDialog != null) {
            mActDialog.dismiss();
        }
    }


    /**
     * 粘贴激活码
     */
    private void pasteToResult() {
        // Lazily obtained from the stored activity, so init must have set mActivity.
        if (mClipboard == null) {
            mClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        if (mClipboard != null) {
            if (!mClipboard.hasPrimaryClip()) {
                //无内容
                Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_act_Dialog_activation_paste_isempty"), Toast.LENGTH_SHORT).show();
            } else {
                ClipData clip = mClipboard.getPrimaryClip();
                int count = clip.getItemCount();
                // Each item overwrites resultString, so a clip with several items puts only the
                // text of the last one into the input.
                for (int i = 0; i < count; ++i) {
                    CharSequence str = clip.getItemAt(i).coerceToText(mActivity);
                    PlatformLog.i(" item :" + i + ":" + str);
                    resultString = str.toString();
                }
                act_code_input.setText(resultString);
            }
        }

    }


    /**
     * 点击激活之后
     */
    private void doActivation() {
        // Format is checked before any network call; a bad code shows a toast and keeps the dialog
        // open.
        String activation_code = act_code_input.getText().toString();
        mActivation_code = activation_code;
        // The emptiness check keeps a null or empty string away from isActivationCode; e.g.
        // "AB12CD34E" passes and "AB12CD34" (8 chars) fails.
        if (!TextUtils.isEmpty(activation_code) && isActivationCode(activation_code)) {
            //开始激活
            chekActivation();
        } else {
            showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_act_Dialog_actication_formaterror")));
            PlatformLog.e("激活码格式错误");
        }
    }


    /**
     * 激活码验证/激活
     */
    private void chekActivation() {
        try {
            // Errors thrown while building or sending the request are only logged, so the caller
            // gets no onFailed from this path.
            NetworkBuilder builder = new NetworkBuilder(NetworkAction.AAS_FROM_SERVER, UrlParser.getInstance().getACTRequest(activateurl), new OnNetworkCallBack() {

                @Override
                public void onHandlerFinish(Object[] object, HandleStatus mHandleStatus) {

                }

                @Override
                public void onHandlerError(Object[] object, HandleStatus mHandleStatus, Object result, HandleError mHandleError) {
                    // The dialog stays open, so the player can try the code again.
                    showMsg(mActivity, mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_act_Dialog_activation_requesterror")));
                }

                @Override
                public void onHandlerResult(Object[] object, HandleStatus mHandleStatus, Object result) {

                    /**
                     * 返回状态   =1 成功   非1 失败
                     * info =1 激活成功,其他激活失败
                     * msg
                     */
                    try {
                        // status, info and data.msg must all be present. If one is missing, the
                        // request error is shown and the dialog stays open.
                        JSONObject object1 = new JSONObject(result.toString());
                        PlatformLog.e("Response:===" + object1.toString());
                        String status = object1.getString("status");

                        String info = object1.getString("info");
                        String msg = object1.getJSONObject("data").getString("msg");

                        // Outcomes: status "1" with info "1" calls onSuccess and closes the
                        // dialog. Status "1" with any other info keeps it open. In both cases a
                        // non-empty msg from the server is toasted. Any other status toasts the
                        // generic request error.
                        if ("1".equals(status)) {
                            if (info.equalsIgnoreCase("1")) {
                                if (mActCodeCallback != null) {
                                    mActCodeCallback.onSuccess("激活成功", 0);
                                }
                                hideActDialog();

                            }

                            if (!TextUtils.isEmpty(msg)) {
                                showMsg(mActivity, msg);
                            }

                        } else {
                            String notify = mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_act_Dialog_activation_requesterror"));
                            showMsg(mActivity, notify);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMsg(mActivity, mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_act_Dialog_activation_requesterror")));
                    }

                }
            });
            // The body is plain JSON text, set through setNoEncrptyBody.
            builder.setContentType("application/json");
            builder.setNoEncrptyBody(getACTJson(mActivation_code).toString()); // 设置请求body
            NetworkCenter.getInstance().execute(builder);
        } catch (Exception e) {
            PlatformLog.e(e.toString());
        }
    }

    /**
     * 组装激活请求的JSON
     *
     * @param code
     * @return
     */
    public JSONObject getACTJson(String code) {
        // Every field is added with putOpt, which skips null values, so a null appkey or language
        // leaves that key out of the body.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.putOpt(ACTContants.KEY_BODY_APPKEY, mPlatformConfig.getAppKey()); // appkey
            jsonObject.putOpt(ACTContants.KEY_BODY_USER_ID, Userid); // userId 用户ID
            jsonObject.putOpt(ACTContants.KEY_BODY_CARD_CODE, code);//card_code

            jsonObject.putOpt(ACTContants.KEY_LANGUAGE_CODE, LangueManager.getSDKLangue(mActivity));

            // card_channel is the ecid only for channel "1000000002" with a non-empty ecid; e.g.
            // channel "1000000002" with an empty ecid sends "1000000002" itself.
            if (mPlatformConfig.getChannelId().equals("1000000002") && !TextUtils.isEmpty(mPlatformConfig.getEcid())) {
                //card_channel
                jsonObject.putOpt(ACTContants.KEY_BODY_CHANNELID, mPlatformConfig.getEcid());
            } else {
                //card_channel
                jsonObject.putOpt(ACTContants.KEY_BODY_CHANNELID, mPlatformConfig.getChannelId());
            }

        } catch (Exception e) {
            // On a failure the object built so far is still returned and sent.
            PlatformLog.e("拼写验证json的数据协议出错");
            PlatformLog.e(e.toString());
        }

        return jsonObject;
    }


    /**
     * Toast显示
     *
     * @param context
     * @param strMsg
     */
    public static void showMsg(final Context context, final String strMsg) {
        // Posting to the main looper lets network callbacks on any thread show a toast.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 激活码
     * 判断输入的是否为激活码 9位 字母/数字
     */
    public static boolean isActivationCode(String str) {
        boolean resultRequest = true;

        // matches() must cover the whole input, so exactly nine ASCII letters or digits pass;
        // "ABC-12345" fails on the hyphen and a ten-character code fails on length.
        Pattern mPattern = Pattern.compile("^[a-zA-Z0-9]{9}");
        Matcher mMatcher = mPattern.matcher(str);
        if (!mMatcher.matches()) {
            resultRequest = false;
        }

        return resultRequest;
    }


    /**
     * Logs the message and, when a callback is given, forwards the same text and code to onFailed.
     */
    private void printErrorMesg(String errorMesg, int code, ActCodeCallback actCodeCallback) {
        PlatformLog.e(errorMesg);
        if (actCodeCallback != null) {
            actCodeCallback.onFailed(errorMesg, code);
        }
    }


    /**
     * 外部统一调用
     *
     * @param bundle
     * @param mActCodeCallback
     */
    public void sendActRequest(Bundle bundle, ActCodeCallback mActCodeCallback) {


        //判断激活功能是否开启
        if (mActFlag.equals("1")) {
            // The flag comes from init; when activation is on, the stored config and activity must
            // already be set.
            PlatformLog.d("开启激活功能,开始处理");
            sendrequestBilling(bundle, mActCodeCallback);
        } else {
            PlatformLog.d("未开启激活功能,跳过对应处理逻辑");

            // With activation off, a callback still gets onSuccess with code 0, so callers can
            // treat both paths alike.
            if (mActCodeCallback != null) {
                mActCodeCallback.onSuccess("未开启激活功能,跳过对应处理逻辑", 0);
            }

        }

    }

}
