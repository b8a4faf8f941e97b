package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

/**
 * Helpers for the values the web pages put in their URLs.
 */
public class PDWebContants {

    /**
     * Gives "" for null, so the value can be put in a URL.
     */
    public static String checkEmpty(String value) {
        return value == null ? "" : value;
    }
}
