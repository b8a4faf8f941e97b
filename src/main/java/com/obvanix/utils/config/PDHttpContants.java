/*
 * Builds full server URLs by joining a base URL from the settings with a path constant. base()
 * strips trailing slashes, and each path starts with "/", so exactly one slash joins them. The
 * account paths go with getAccountDomain and the popmsg path with getUserCenterDomain.
 * getVerifyDomian builds its own path from the verify prefix, the platform and the app key.
 */
package com.obvanix.utils.config;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.PDUtils.ResourcesUtil;

/**
 * URLs of the account, user-center and billing-verify servers. The base URLs are the settings'
 * account_url, usercenter_url and verify_url (read through the context given to
 * ResourcesUtil.init).
 */
public class PDHttpContants {

    // account server (getAccountDomain)
    public static final String PD_GUEST_LOGIN_URL = "/account/guest/login";
    public static final String PD_BIND_THIRD_URL = "/account/bind/third";
    public static final String PD_QR_LOGIN_CONFIRM_URL = "/account/qrlogin/confirm";
    public static final String PD_USER_CENTER_GET_INFO_URL = "/account/usercenter/info";
    public static final String PD_USER_CENTER_BIND_PHONE_CODE_URL = "/account/usercenter/bindphone/code";
    public static final String PD_USER_CENTER_BIND_PHONE_URL = "/account/usercenter/bindphone";
    public static final String PD_USER_CENTER_REBIND_PHONE_CODE_URL = "/account/usercenter/rebindphone/code";
    public static final String PD_USER_CENTER_REBIND_PHONE_URL = "/account/usercenter/rebindphone";
    public static final String PD_USER_CENTER_BIND_EMAIL_URL = "/account/usercenter/bindemail";
    public static final String PD_USER_CENTER_REBIND_EMAIL_URL = "/account/usercenter/rebindemail";
    public static final String PD_USER_CENTER_SEND_EMAIL_URL = "/account/usercenter/sendemail";
    public static final String PD_USER_CENTER_CHANGE_PASSWORD_URL = "/account/usercenter/changepwd";

    // user-center server (getUserCenterDomain)
    public static final String PD_USER_CENTER_POP_MEG = "/usercenter/popmsg";

    // billing verify server (getVerifyDomian): <verify_url>/pay/verify/<platform>/<app key>
    public static final String PD_VERIFY_ORDER_URL = "/pay/verify/";
    /**
     * Platform segment passed to getVerifyDomian.
     */
    public static final String PD_VERIFY_ORDER_PLATFORM_AMAZON = "amazon";

    public static String getAccountDomain(String path) {
        return base("account_url") + path;
    }

    public static String getUserCenterDomain(String path) {
        return base("usercenter_url") + path;
    }

    public static String getVerifyDomian(String appKey, String platform) {
        // For example, with platform "amazon" and app key "k1", a verify_url of "X/" gives
        // "X/pay/verify/amazon/k1".
        return base("verify_url") + PD_VERIFY_ORDER_URL + platform + "/" + appKey;
    }

    private static String base(String key) {
        String url = PropertiesUtil.getCommPro(ResourcesUtil.getContext(), key);
        // A loop and not a single check, so several trailing slashes are all removed: "X//"
        // becomes "X".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
