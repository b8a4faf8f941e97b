/*
 * Sends the user-center account requests: loading profile info, asking for phone bind or rebind
 * codes, binding or rebinding a phone or email, sending an email, changing the password, and
 * fetching pop-up messages. Every method is static and follows the same path. It checks
 * connectivity through NetWorkUtils and, when offline, shows a localized toast and returns.
 * Otherwise it copies its arguments into a string map and hands that map, with a URL built from a
 * PDHttpContants constant, to a request helper inherited from PDResultConvertHttpRequest, which
 * reports the result to the caller's listener. No state is kept between calls, and any password is
 * replaced by PDEncryptionUtils.getMd5Digest output before it goes into a body.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no fields of its own and only adds static entry points on top of the parent's post and
 * get helpers, which do the sending and convert the result.
 */
public class PDUserCenterRequest extends PDResultConvertHttpRequest{
    
    //------------------------- 个人中心界面信息
    public static void PDGetUserCenterInfo(final Context context,
                                           String token,
                                           String userid,
                                           final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            // When offline the method logs, shows the connection-check toast and returns without
            // sending anything. The listener is not called on this path, so the caller gets no
            // callback.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // The device id goes into the body as the "device" field, and this is the only method in
        // the class that sends one.
        String strDevice = SystemUtils.getDeviceId(context);
        // An empty device id stops the request before anything is built, with a device-check toast
        // in place of the network call and again no listener callback.
        if(strDevice.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            return;
        }

        // The map keys are sent as written, so changing a key string changes the field name in the
        // request.
        Map<String, String> body =  new HashMap<String, String>();
        // If filling the body throws, the exception is logged, a generic error toast is shown and
        // the method returns without a request or a callback.
        try{
            body.put("token", token);
            body.put("userid", userid);
            body.put("device", strDevice); //获取设备id
        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        // getAccountDomain turns the endpoint constant into a full URL. The inherited helper posts
        // the body there and passes its HttpMoudleBase result to listenter.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_GET_INFO_URL), body ,listenter);
    }
    
    /**
     * Follows the same steps as the info request but does not read or send a device id, so no
     * device check can stop it.
     */
    public static void PDGetReBindPhoneCode(final Context context,
                                            String strPhone,
                                            String strToken ,
                                            String strUserid,
                                            final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // The body has three fields, "mobile", "token" and "userid", and the same keys are used by
        // PDGetBindPhoneCode below.
        Map<String, String> body =  new HashMap<String, String>();
        try{
            body.put("mobile", strPhone);
            body.put("token", strToken);
            body.put("userid", strUserid);

        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        // The only difference from PDGetBindPhoneCode is this URL constant, so both requests carry
        // identical bodies to different endpoints.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_CODE_URL), body ,listenter);
    }
    
    /*
描述：修改手机绑定。
     */

    public static void PDReBindPhone(final Context context,
                                            String strPhone,
                                            String strcode,
                                            String strToken ,
                                            String strUserid,
                                            final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        Map<String, String> body =  new HashMap<String, String>();
        try{
            body.put("mobile", strPhone);
            body.put("token", strToken);
            // The added "code" field is the only thing that sets this body apart from the one sent
            // by PDGetReBindPhoneCode.
            body.put("code", strcode);
            body.put("userid", strUserid);

        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        // Posted to the rebind-phone URL, and the result goes to the same kind of HttpMoudleBase
        // listener as the other account calls.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_URL), body ,listenter);
    }

    /**
     * Builds the same three-field body as PDGetReBindPhoneCode but sends it to the bind-phone-code
     * endpoint.
     */
    public static void PDGetBindPhoneCode(final Context context,
                                            String strPhone,
                                            String strToken ,
                                            String strUserid,
                                            final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        Map<String, String> body =  new HashMap<String, String>();
        try{
            body.put("mobile", strPhone);
            body.put("token", strToken);
            body.put("userid", strUserid);

        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_PHONE_CODE_URL), body ,listenter);
    }
    
  /*
    描述：绑定手机。
   */

    public static void PDBindPhone(final Context context,
                                     String strPhone,
                                     String strcode,
                                     String strToken ,
                                     String strUserid,
                                     String strPassword,
                                     final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        Map<String, String> body =  new HashMap<String, String>();
        try{
            body.put("mobile", strPhone);
            body.put("token", strToken);
            body.put("code", strcode);
            body.put("userid", strUserid);
            // The password is never put in the body as entered; only the getMd5Digest output is
            // sent. If the digest call throws, the catch below stops the request.
            body.put("password", PDEncryptionUtils.getMd5Digest(strPassword));

        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        // Posted to the bind-phone URL, with the code, user id, token and hashed password sent
        // together in one body.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_PHONE_URL), body ,listenter);
    }
    /**
     * Binds an email using the same hashed-password step as PDBindPhone, but the body has no
     * verification code field.
     */
    public static void PDBindEmail(final Context context,
                                  String strEmail,
                                  String strToken ,
                                  String strUserid,
                                  String strPassword,
                                  final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        Map<String, String> body =  new HashMap<String, String>();
        try{
            body.put("email", strEmail);
            body.put("token", strToken);
            body.put("userid", strUserid);
            body.put("password", PDEncryptionUtils.getMd5Digest(strPassword));

        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        // Posted to the bind-email URL, and the listener receives the converted result.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_EMAIL_URL), body ,listenter);
    }

    /**
     * Rebinding an email sends only email, token and user id, without any password.
     */
    public static void PDReBindEmail(final Context context,
                                    String strEmail,
                                    String strToken ,
                                    String strUserid,
                                    final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        Map<String, String> body =  new HashMap<String, String>();
        try{
            body.put("email", strEmail);
            body.put("token", strToken);
            body.put("userid", strUserid);

        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        // Posted to the rebind-email URL.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_EMAIL_URL), body ,listenter);
    }

    /**
     * Builds the same three fields as PDReBindEmail, and only the URL constant below makes the two
     * calls differ.
     */
    public static void PDSendEmail(final Context context,
                                      String strEmail,
                                      String strToken ,
                                      String strUserid,
                                      final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        Map<String, String> body =  new HashMap<String, String>();
        try{
            body.put("email", strEmail);
            body.put("token", strToken);
            body.put("userid", strUserid);
        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }

        // Posted to the send-email URL, with the result handled through the same account-result
        // helper.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_SEND_EMAIL_URL), body ,listenter);
    }
    


    /*
描述：修改密码。
     */
    public static void PDChangePassword(final Context context,
                                        String strOldPassword,
                                         String strNewPassword,
                                         String strToken ,
                                        String strUserId,
                                        final PDHttpBase.OnRequestListener<HttpMoudleBase> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // Unlike the earlier methods, this one reports early exits to the listener. It calls
            // onFailed with 404, an empty message and null both here and when building the body
            // fails, so a caller can clear its waiting state on either path.
            listenter.onFailed(404, "" ,null);
            return;
        }

        Map<String, String> body =  new HashMap<String, String>();
        try{
            // Both the old and new passwords pass through the same digest, so they go out in the
            // same form as the passwords sent by PDBindPhone and PDBindEmail.
            body.put("oldpwd", PDEncryptionUtils.getMd5Digest(strOldPassword));
            body.put("newpwd", PDEncryptionUtils.getMd5Digest(strNewPassword));
            body.put("token", strToken);
            body.put("userid", strUserId);
        }catch (Exception e){
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            // A body-building failure gets the same 404 callback as the offline case, so the
            // caller cannot tell the two apart from the code alone.
            listenter.onFailed(404, "" ,null);
            return;
        }

        // Posted to the change-password URL, and on this path the parent helper alone decides what
        // the listener receives.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_CHANGE_PASSWORD_URL), body ,listenter);
    }


    /*
    用于获取玩家系统信息
     */
    public static void PDCheckUserPopMsg(final Context context,
                                        Map<String, Object> params,
                                        final PDHttpBase.OnRequestListener<String> listenter){
        //没网络
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // Being offline also triggers onFailed(404, "", null) here. This method's listener is
            // typed for String, so the caller receives the raw response text instead of an
            // HttpMoudleBase.
            listenter.onFailed(404, "" ,null);
            return;
        }
        // Sent as a GET to the user-center domain instead of a post to the account domain. The
        // caller's params map goes out as given, with no device id, token or hashing added here.
        PDDoGet(context, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_USER_CENTER_POP_MEG), params ,listenter);
    }
    

}
