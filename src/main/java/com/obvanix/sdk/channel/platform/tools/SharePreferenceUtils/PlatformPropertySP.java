/*
 * Stores and reads typed values in the private SharedPreferences file pd_platform_property. The
 * getter is chosen by the default value's class and the putter by the value's class. A key should
 * therefore be read with a default of the type it was stored with.
 */
package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences. Values keep their type: String, Long, Float, Integer or Boolean.
 */
public class PlatformPropertySP {
    public static final String SP_NAME = "pd_platform_property";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean HasKeyFormSP(Context context, String key) {
        return sp(context).contains(key);
    }

    /**
     * Reads the value with the type of defValue.
     */
    public static Object GetValueFormSP(Context context, String key, Object defValue) {
        SharedPreferences sp = sp(context);
        if (defValue instanceof Long) {
            // SharedPreferences throws ClassCastException if the key holds another type, for
            // example a String read with a Long default.
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        }
        // Anything else, including a null default, is read as a String; a non-String default is
        // turned into text with toString.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    /**
     * Stores the value by its own type.
     */
    public static void SetValueFormSP(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types are stored as their toString text; a null value removes the key, as
            // putString with null does.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but readers see the value at once.
        editor.apply();
    }
}
