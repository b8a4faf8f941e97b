/*
 * Reads the SDK settings once, at construction, from the properties helper, together with the
 * device id, package name and app version. Every value is final, so a change to the settings file
 * needs a new PlatformConfig. The application context is also kept in a static field, which lets
 * getChannelParam read further keys later without an instance.
 */
package com.obvanix.sdk.channel.platform.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The SDK's settings (pd_sdk_config.properties) and the device and app facts sent with requests.
 */
public class PlatformConfig implements PlatformConfigAble {

    /**
     * Set by each constructor call; getChannelParam uses whichever context was set last.
     */
    private static Context sContext;

    private final String appKey;
    private final String channelId;
    private final String cmbiAppId;
    private final int debugMode;
    private final String sdkVersionName;
    private final String actcodeFlag;
    private final String ecid;
    private final String deviceId;
    private final String appVersionName;
    private final String packagename;

    public PlatformConfig(Context context) {
        // The application context is stored, so the static field does not hold on to an Activity.
        sContext = context.getApplicationContext();
        appKey = PropertiesUtil.getCommPro(sContext, "app_key");
        channelId = PropertiesUtil.getCommPro(sContext, "channel_id");
        cmbiAppId = PropertiesUtil.getCommPro(sContext, "cmbi_app_id");
        int debug = 0;
        try {
            // "1" gives 1; text that is not a number, null included (parseInt throws on it),
            // leaves 0 after the log line.
            debug = Integer.parseInt(PropertiesUtil.getCommPro(sContext, "debug_mode"));
        } catch (NumberFormatException e) {
            PlatformLog.d("debug_mode is not a number, 0 used");
        }
        debugMode = debug;
        sdkVersionName = PropertiesUtil.getCommPro(sContext, "sdk_version_name");
        actcodeFlag = PropertiesUtil.getCommPro(sContext, "actcode_flag");
        ecid = PropertiesUtil.getCommPro(sContext, "ecid");
        // Read once here; later changes to the device id are not seen by this object.
        deviceId = SystemUtils.getDeviceId(sContext);
        packagename = sContext.getPackageName();
        String version = "";
        try {
            // A lookup failure is logged and leaves the version as "".
            PackageInfo info = sContext.getPackageManager().getPackageInfo(packagename, 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        appVersionName = version;
    }

    /**
     * A channel parameter from the settings file ("" when absent or before the config is made).
     */
    public static String getChannelParam(String key) {
        return PropertiesUtil.getCommPro(sContext, key);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCmbiAppId() {
        return cmbiAppId;
    }

    /** 1 = debug. */
    public int getDebugMode() {
        return debugMode;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public String getActcode_flag() {
        return actcodeFlag;
    }

    public String getEcid() {
        return ecid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getPackagename() {
        return packagename;
    }

    /**
     * The device's first non-loopback IPv4 address, "" when it has none.
     */
    public String getIp() {
        try {
            // Computed on every call, not cached, and interfaces are walked in the order the
            // system lists them, so the first IPv4 match wins; IPv6 addresses are skipped, and any
            // exception, including a null interface list, ends in "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return "";
    }
}
