package com.obvanix.utils.PDUtils;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.config.PDPayUserInfo;

/**
 * App facts the pay plug-in needs: app key and SDK version from the settings (read through the
 * context given to ResourcesUtil.init), and the paying player.
 */
public class PDAppInfoUtils {

    private static PDAppInfoUtils instance;

    private PDPayUserInfo payUserInfo;

    public static synchronized PDAppInfoUtils getInstance() {
        if (instance == null) {
            instance = new PDAppInfoUtils();
        }
        return instance;
    }

    public String getPDAppKey() {
        return PropertiesUtil.getCommPro(ResourcesUtil.getContext(), "app_key");
    }

    public String getPDSDKVersionName() {
        return PropertiesUtil.getCommPro(ResourcesUtil.getContext(), "sdk_version_name");
    }

    public PDPayUserInfo getPayUserInfo() {
        return payUserInfo;
    }

    public void setPayUserInfo(PDPayUserInfo payUserInfo) {
        this.payUserInfo = payUserInfo;
    }
}
