/*
 * Forwards push-notification calls to an optional push module located by class name, each guarded
 * by the push_flag common property. Every method runs bCheckPushState first and returns early when
 * the flag is "0". It then checks with ClassUtils.findMethod that the method with the listed
 * parameter types exists, and only then calls it through ClassUtils.invokeMethod with the same
 * arguments; a failed lookup logs a debug line. The methods mirror init, activity lifecycle,
 * account and local-notification events, and onPushgetPushToken is the only one that returns a
 * value.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class PDPushServicePlugin{
    /**
     * Class name resolved at runtime; every call below targets it, so when the push module is left
     * out of a build the calls only log instead of failing.
     */
    private static String PD_THIRD_PLUGIN_PUSH_PK_NAME = "com.obvanix.sdk.third.push.impl.PushAccessImpl";

    /**
     * Takes a Context rather than an Activity, so onPushInit, which only has a Context, can share
     * it with the Activity-based methods; "0" is the only value that disables push.
     */
    public static  Boolean bCheckPushState(Context context)
    {
        if(PropertiesUtil.getCommPro(context, "push_flag").equals("0"))
        {
            PlatformLog.i("Push 服务处于关闭状态");
            return false;
        }
        return true;
    }

    /**
     * appStoreId is declared as int.class, so the module's PDPushInit must have a primitive int as
     * its second parameter.
     */
    public static  void  onPushInit(Context context, int appStoreId){
        if(!bCheckPushState(context))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushInit",  new Object[]{context, appStoreId}, Context.class,int.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushInit",  new Object[]{context, appStoreId}, Context.class,int.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * Resume, pause, stop, destroy and restart each forward only the activity to the matching
     * PDPush method.
     */
    public static void onPushResume(Activity activity){
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushResume",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushResume",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushPause(Activity activity)
    {
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushPause",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushPause",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushStop(Activity activity)
    {
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushStop",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushStop",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushDestroy(Activity activity)
    {
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushDestroy",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushDestroy",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * All four values, including a possibly null data Intent, are placed in the argument array;
     * the two codes are boxed but declared as int.class for the lookup.
     */
    public static void onPushActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if(!bCheckPushState(activity))
            return;
        // findMethod receives the same argument array and types as invokeMethod, so both must be
        // kept in step when the signature changes.
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushActivityResult",  new Object[]{activity, requestCode, resultCode, data}, Activity.class, int.class, int.class, Intent.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushActivityResult",  new Object[]{activity, requestCode, resultCode, data}, Activity.class, int.class, int.class, Intent.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * isAuto is forwarded unchanged and declared as a primitive boolean parameter.
     */
    public static void onPushlogin(Activity activity, boolean isAuto){
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushLogin",  new Object[]{activity, isAuto}, Activity.class, boolean.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushLogin",  new Object[]{activity, isAuto}, Activity.class, boolean.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushgameStarted(Activity activity, ChannelGameInfo channelGameInfo){
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushGameStarted",  new Object[]{activity, channelGameInfo}, Activity.class, ChannelGameInfo.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushGameStarted",  new Object[]{activity, channelGameInfo}, Activity.class, ChannelGameInfo.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushlogout(Activity activity){
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushLogout",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushLogout",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushexit(Activity activity){
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushExit",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushExit",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushonRestart(Activity activity){
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushRestart",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushRestart",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    public static void onPushclearLocalNotifications(Activity activity){
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushClearLocalNotifications",  new Object[]{activity}, Activity.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushClearLocalNotifications",  new Object[]{activity}, Activity.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * The bundle is passed through without reading any of its keys, so its contents are whatever
     * the module expects.
     */
    public static void onPushaddLocalNotification(Activity activity, Bundle bundle){
        if(!bCheckPushState(activity))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushAddLocalNotification",  new Object[]{activity, bundle}, Activity.class, Bundle.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushAddLocalNotification",  new Object[]{activity, bundle}, Activity.class, Bundle.class);
        }else{
            PlatformLog.d("PDPush 模块没有导入");
        }
    }

    /**
     * Returns the module's token as text, or an empty string both when push is off and when the
     * module is missing, so a caller cannot tell those two cases apart from the result.
     */
    public static String onPushgetPushToken(Activity activity){
        if(!bCheckPushState(activity))
            return "";
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushGetPushToken",  new Object[]{activity}, Activity.class)){
            // The result arrives as Object and is turned into a String with toString, so whatever
            // type the module returns is converted to its string form.
            Object val = ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PK_NAME,"PDPushGetPushToken",  new Object[]{activity}, Activity.class);
            return val.toString();
        }else{
            PlatformLog.d("PDPush 模块没有导入");
            return  "";
        }
    }
}
