package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;

/**
 * The SDK's state for the running session: settings, the logged-in user and token, the role the
 * game entered and the web page open now.
 */
public class InstanceCore {
    private static PlatformConfig sConfig;
    private static String sPdToken = "";
    private static String sUserId = "";
    private static ChannelGameInfo sGameInfo;
    private static String sHtmlType = "";

    public static PlatformConfig getConfig() {
        return sConfig;
    }

    public static void setConfig(PlatformConfig config) {
        sConfig = config;
    }

    public static String getPd_token() {
        return sPdToken;
    }

    public static void setPd_token(String token) {
        sPdToken = token == null ? "" : token;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static void setUserId(String userId) {
        sUserId = userId == null ? "" : userId;
    }

    /** Null until the game calls gameStarted. */
    public static ChannelGameInfo getGameInfo() {
        return sGameInfo;
    }

    public static void setGameInfo(ChannelGameInfo gameInfo) {
        sGameInfo = gameInfo;
    }

    /** The htmlType of the web page opened last; its result carries it as action. */
    public static String getHtmlType() {
        return sHtmlType;
    }

    public static void setHtmlType(String htmlType) {
        sHtmlType = htmlType == null ? "" : htmlType;
    }
}
