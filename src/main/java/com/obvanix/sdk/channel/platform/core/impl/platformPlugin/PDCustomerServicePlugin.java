/*
 * Forwards customer-service (IM) requests to an optional module found at runtime by class name,
 * and opens a web customer-service page. Most methods follow one pattern: bCheckIMState reads the
 * im_flag common property and returns early when it is "0", then ClassUtils.findMethod checks that
 * the named method with the given parameter types exists, and only then ClassUtils.invokeMethod
 * calls it with the same arguments. A failed lookup just logs a debug line. onWebViewCallIMStart
 * skips the flag check, and onCallCustomerServiceWeb uses no reflection at all.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.CustomServiceWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;

public class PDCustomerServicePlugin {
    /**
     * Fully qualified class name looked up at runtime; every reflective call in this class targets
     * it, so renaming that class breaks all of them at once without a compile error.
     */
    private static String PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME = "com.obvanix.sdk.third.csm.impl.CustomerServiceImpl";

    /**
     * Logs at info level each time the service is found off, so every gated call below repeats
     * that log line while im_flag is "0".
     */
    public static Boolean bCheckIMState(Activity activity)
    {
        if(PropertiesUtil.getCommPro(activity, "im_flag").equals("0"))
        {
            PlatformLog.i("PD IM 服务处于关闭状态");
            return false;
        }
        return true;
    }

    /**
     * csmChannelType is boxed into the Object array but declared as int.class, so the target
     * method must take a primitive int, not Integer.
     */
    public static void init(Activity activity, int csmChannelType){
        if(!bCheckIMState(activity))
            return;
        // The method name, argument array and parameter types are written twice and must stay
        // identical between findMethod and invokeMethod, or the check and the call would target
        // different signatures.
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMInit",  new Object[]{activity, csmChannelType}, Activity.class, int.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMInit",  new Object[]{activity, csmChannelType}, Activity.class, int.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    public static void login(Activity activity){
        if(!bCheckIMState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMLogin",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMLogin",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void callCustomerService(Activity activity){
        if(!bCheckIMState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMCallCustomerService",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMCallCustomerService",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void logout(Activity activity){
        if(!bCheckIMState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMLogout",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMLogout",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    /**
     * The callback object is handed to the module as is, and the lookup declares its type as
     * PDCsmCallback.class.
     */
    public static void addCustomerServiceListen(Activity activity, final PDCsmCallback callback){
        if(!bCheckIMState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMAddCustomerServiceListen",  new Object[]{activity, callback}, Activity.class, PDCsmCallback.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMAddCustomerServiceListen",  new Object[]{activity, callback}, Activity.class, PDCsmCallback.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void removeCustomerServiceListen(Activity activity, final PDCsmCallback callback){
        if(!bCheckIMState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMRemoveCustomerServiceListen",  new Object[]{activity, callback}, Activity.class, PDCsmCallback.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMRemoveCustomerServiceListen",  new Object[]{activity, callback}, Activity.class, PDCsmCallback.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void switchUser(Activity activity){
        if(!bCheckIMState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMSwitchUser",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMSwitchUser",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    /**
     * onResume and onPause each re-check im_flag before reaching the module, like the account
     * methods above.
     */
    public static void onResume(Activity activity){
        if(!bCheckIMState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMResume",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMResume",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    public static void onPause(Activity activity)
    {
        if(!bCheckIMState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMPause",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMPause",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    /**
     * WEB 处调用SDK方法启动IM
     */
    public static void onWebViewCallIMStart(String webJsonParam)
    {
        // There is no bCheckIMState call here, so the module method runs whenever it is present,
        // even when im_flag is "0"; the JSON string is passed on unparsed.
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMWebViewCallIMStart",  new Object[]{webJsonParam}, String.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME,"PDCSMWebViewCallIMStart",  new Object[]{webJsonParam}, String.class);
        }else{
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    //打开网页客服系统
    public static void onCallCustomerServiceWeb(Activity activity)
    {
        // Bypasses both the im_flag check and the module lookup, building the web view with a new
        // CustomServiceWebviewBaseImpl on each call.
        PlatformBaseWebActivity.CreateWebView(activity, new CustomServiceWebviewBaseImpl(), false);
    }
}
