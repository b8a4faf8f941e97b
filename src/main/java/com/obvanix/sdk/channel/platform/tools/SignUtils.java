/*
 * Builds lower-case hex MD5 digests of UTF-8 text for request signing. Both public methods share
 * toHex, so every digest comes out as 32 characters.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signing: the gateway sign is md5(appKey + content) in lower-case hex.
 */
public class SignUtils {

    public static String createGatewaySign(String appKey, String content) throws Exception {
        if (appKey == null || content == null) {
            throw new IllegalArgumentException("appKey and content must not be null");
        }
        // The key goes in front of the content before hashing, so swapping the two arguments gives
        // a different sign.
        return toHex(MessageDigest.getInstance("MD5").digest((appKey + content).getBytes(StandardCharsets.UTF_8)));
    }

    /** Lower-case hex md5 of the text; "" on failure. */
    public static String stringToMD5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns negative bytes into 0..255, and %02x pads to two digits, so
            // byte 10 becomes "0a", not "a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
