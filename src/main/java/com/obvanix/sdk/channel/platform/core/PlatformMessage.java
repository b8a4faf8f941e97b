/*
 * Gives each SDK operation a success code and derives its failed and cancel codes from it, then
 * maps codes to the message text sent to the game. Callers pair getCode with getContentByCode to
 * fill a result's state_code and message.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.core.result.Result;

/**
 * The state codes the game receives, and their messages. Each group has a success code; failed is
 * success + 1 and cancel is success + 2.
 */
public class PlatformMessage {
    public static final int LOGOUT_SUCCESS = 200;
    public static final int LOGIN_SUCCESS = 300;
    public static final int INIT_SUCCESS = 400;
    public static final int PAY_VERIFY_SUCCESS = 500;
    public static final int GOODS_SUCCESS = 800;
    public static final int WEBVIEW_SUCCESS = 1600;
    public static final int BBS_SHARE_CHAT_SUCCESS = 1700;
    public static final int QRCODE_LOGIN_SUCCESS = 1800;
    public static final int PERMISSION_SUCCESS = 1900;
    public static final int NOTICE_NODE_SUCCESS = 2300;
    public static final int OOAP_GOODS = 2400;

    /** The code of a result in a group: success, success + 1 (failed), success + 2 (cancel). */
    public static int getCode(int successCode, Result result) {
        // Example: getCode(500, Result.CANCEL) returns 502; a null result throws, since a switch
        // on a null enum throws NullPointerException.
        switch (result) {
            case SUCCESS:
                return successCode;
            case FAILED:
                return successCode + 1;
            default:
                return successCode + 2;
        }
    }

    /**
     * Shorthand for the login group: SUCCESS 300, FAILED 301, CANCEL 302.
     */
    public static int getLoginCode(Result result) {
        return getCode(LOGIN_SUCCESS, result);
    }

    /**
     * Codes with no entry give "", for example 402 (init cancel), 802, 1702, 1902, 2302 and every
     * code in the 2400 group but 2400 itself.
     */
    public static String getContentByCode(int code) {
        switch (code) {
            case 200: return "logout success";
            case 201: return "logout failed";
            case 202: return "logout cancelled";
            case 300: return "login success";
            case 301: return "login failed";
            case 302: return "login cancelled";
            case 400: return "init success";
            case 401: return "init failed";
            case 500: return "pay verify success";
            case 501: return "pay verify failed";
            case 502: return "pay verify cancelled";
            case 800: return "goods list success";
            case 801: return "goods list failed";
            case 1600: return "web page closed";
            case 1601: return "web page failed";
            case 1700: return "page sent to chat";
            case 1701: return "page not sent to chat";
            case 1800: return "qrcode login success";
            case 1801: return "qrcode login failed";
            case 1802: return "qrcode login cancelled";
            case 1900: return "permission granted";
            case 1901: return "permission denied";
            case 2300: return "notice node success";
            case 2301: return "notice node failed";
            case 2400: return "owned gift goods";
            default: return "";
        }
    }
}
