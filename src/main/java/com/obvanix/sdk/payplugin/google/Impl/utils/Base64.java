package com.obvanix.sdk.payplugin.google.Impl.utils;

/**
 * Standard Base64 with padding and no line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
