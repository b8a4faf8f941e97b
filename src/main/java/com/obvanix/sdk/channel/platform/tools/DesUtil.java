/*
 * Encrypts and decrypts request and response bodies with DES in CBC mode, deriving both the key
 * and the IV from the MD5 digest of a key string. The getPdxv methods take the key from
 * InstanceCore's config and pass the text to encrypt or decrypt, and cipher builds a new Cipher
 * for each call.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.util.Base64;

import com.obvanix.sdk.channel.platform.core.InstanceCore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The "pdxv" body encryption: DES/CBC/PKCS5Padding, key = the first 8 bytes of md5(app_key),
 * IV = the next 8, text as Base64 (no line breaks). Failures give "".
 */
public class DesUtil {

    public static String getPdxvSendString(String plain) {
        try {
            // encrypt catches its own errors, so this catch only sees failures from reading the
            // config.
            return encrypt(plain, InstanceCore.getConfig().getAppKey());
        } catch (Exception e) {
            PlatformLog.e(e);
            return "";
        }
    }

    public static String getPdxvReceiveString(String cipherText) {
        try {
            return decrypt(cipherText, InstanceCore.getConfig().getAppKey());
        } catch (Exception e) {
            PlatformLog.e(e);
            return "";
        }
    }

    public static String encrypt(String plain, String key) {
        try {
            // PKCS5 padding rounds up to whole 8-byte blocks: 10 UTF-8 bytes become 16, which
            // Base64 writes as 24 characters.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String cipherText, String key) {
        try {
            // Trimmed first so surrounding whitespace or a trailing newline does not break
            // decoding; bad Base64, a wrong key or bad padding all give "".
            byte[] in = Base64.decode(cipherText.trim(), Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // A 16-byte digest: DESKeySpec reads its first 8 bytes as the key and bytes 8 to 15 become
        // the IV, so the same key string always yields the same key and IV.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[8];
        System.arraycopy(md5, 8, iv, 0, 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(md5)),
                new IvParameterSpec(iv));
        return cipher;
    }
}
