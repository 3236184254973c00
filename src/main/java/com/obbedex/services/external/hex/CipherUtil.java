/*
 * Encrypts and decrypts byte arrays with AES-CBC for local storage; callers get a key from getKey
 * and pass that same key to both directions. Each encrypt draws a fresh IV, so equal inputs give
 * different outputs, and decrypt reads the IV back from the first 16 bytes. Neither direction
 * throws: on failure both log and return null.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local encryption of stored values (client id, tokens, packed payloads). AES/CBC with a random
 * 16-byte IV written in front of the cipher text. The key is derived from the package name, so it
 * is the same on every call within one app.
 */
public class CipherUtil {
    /**
     * The AES block size, and also the length of the IV prefix on every stored value.
     */
    private static final int IV_LENGTH = 16;

    /**
     * 16-byte key, the md5 of the package name with a fixed salt.
     */
    public static byte[] getKey(Context context) {
        String name = context != null ? context.getPackageName() : "";
        // The 16-byte digest makes SecretKeySpec select AES-128.
        return ByteCodec.md5(("mumu_sdk_store:" + name).getBytes());
    }

    /**
     * Returns iv + cipher text, or null on a null argument or any failure.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = ByteCodec.randomBytes(IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            // The output is 16 bytes plus the padded length. For example, 20 input bytes pad to
            // 32, so the result is 48 bytes.
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    /**
     * Reverses encrypt. Returns null on a null or short argument, a wrong key or any failure.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        // At most 16 bytes means an IV with no cipher text after it, which encrypt never produces.
        if (data == null || key == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            // A wrong key normally fails the padding check, which lands in the catch and returns
            // null.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    /**
     * A new random client id, 32 hex characters.
     */
    public static String generateClientId() {
        // A UUID string is 36 characters long; removing its four dashes leaves 32.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
