package com.obvanix.sdk.channel.platform.tools.LangueUtils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The SDK's language. PD_SDK_DEFALUT_LANGUAGE and PD_SDK_DEFALUT_COUNTRY are sent as the lang and
 * country headers; they follow the system until the game sets a language.
 */
public class LangueManager {
    public static String PD_SDK_DEFALUT_LANGUAGE = "en";
    public static String PD_SDK_DEFALUT_COUNTRY = "US";

    /** The language the game set, "" while it follows the system. */
    private static String sSDKLangue = "";

    /**
     * Sets the SDK language from a code such as "zh-hans", "zh-hant", "en" or "ja-JP".
     */
    public static void setSDKLangue(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        sSDKLangue = code.trim().toLowerCase(Locale.ROOT);
        String[] parts = sSDKLangue.split("[-_]", 2);
        PD_SDK_DEFALUT_LANGUAGE = sSDKLangue;
        if (sSDKLangue.equals("zh-hans")) {
            PD_SDK_DEFALUT_COUNTRY = "CN";
        } else if (sSDKLangue.equals("zh-hant")) {
            PD_SDK_DEFALUT_COUNTRY = "TW";
        } else if (parts.length == 2) {
            PD_SDK_DEFALUT_COUNTRY = parts[1].toUpperCase(Locale.ROOT);
        } else {
            PD_SDK_DEFALUT_COUNTRY = Locale.getDefault().getCountry();
        }
    }

    /**
     * The SDK language: the one the game set, else the system's.
     */
    public static String getSDKLangue(Context context) {
        if (!TextUtils.isEmpty(sSDKLangue)) {
            return sSDKLangue;
        }
        return getSysLangue(context);
    }

    /**
     * The system language as a code: "zh-hans" or "zh-hant" for Chinese, else the language
     * ("en", "ja", ...).
     */
    public static String getSysLangue(Context context) {
        Locale locale = context != null
                ? context.getResources().getConfiguration().locale
                : Locale.getDefault();
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        if (language.equals("zh")) {
            String script = locale.getScript();
            String country = locale.getCountry();
            if ("Hant".equalsIgnoreCase(script) || country.equals("TW") || country.equals("HK") || country.equals("MO")) {
                return "zh-hant";
            }
            return "zh-hans";
        }
        return language;
    }

    /**
     * Called at SDK init: while the game has set no language, the headers follow the system.
     */
    public static void initLangue(Context context) {
        if (TextUtils.isEmpty(sSDKLangue)) {
            Locale locale = context.getResources().getConfiguration().locale;
            PD_SDK_DEFALUT_LANGUAGE = getSysLangue(context);
            PD_SDK_DEFALUT_COUNTRY = locale.getCountry();
        }
    }
}
