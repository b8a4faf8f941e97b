/*
 * Turns on the crash-monitoring module by reflection when the common properties allow it. init
 * first asks bCheckCrashState, which treats the crash flag value "0" as off, then looks up
 * PDCrashInit(Context, boolean) on the class named in the field and invokes it only if that lookup
 * succeeds.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.content.Context;
import android.util.Log;

import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class PDCrashServicePlugin {
    private static String PD_THIRD_PLUGIN_CRASH_PKG_NAME = "com.obvanix.sdk.third.crash.impl.CrashServiceImpl";

    public static Boolean bCheckCrashState(Context context, boolean bEnableLog)
    {
        // Only the exact string "0" turns monitoring off; any other value, such as "1", returns
        // true.
        if(PropertiesUtil.getCommPro(context, "bugly_flag").equals("0"))
        {
            if(bEnableLog)
            {
                Log.i("platform\u00a0handle", "PD Crash 监控服务处于关闭状态");
            }
            return false;
        }
        return true;
    }

    public static void init(Context context, boolean bEnableLog)
    {
        if(!bCheckCrashState(context, bEnableLog))
            return;
        if(ClassUtils.findMethod(PD_THIRD_PLUGIN_CRASH_PKG_NAME,"PDCrashInit", new Object[]{context, bEnableLog}, Context.class,boolean.class)){
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CRASH_PKG_NAME,"PDCrashInit", new Object[]{context, bEnableLog}, Context.class,boolean.class);
        }else{
            // Messages go to android.util.Log only when bEnableLog is true, both here and in the
            // off branch above.
            if(bEnableLog)
            {
                Log.i("platform\u00a0handle", "PD Crash 模块没有导入");
            }
        }
    }
}
