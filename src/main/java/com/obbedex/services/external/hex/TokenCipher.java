/*
 * Encrypts and decrypts strings with AES-128 in CBC mode. The key is derived once in the
 * constructor from a fixed seed string, so every instance, in every app using this class, holds
 * the same key. encrypt puts a fresh random IV before the cipher text and Base64-encodes the lot;
 * decrypt splits the IV off again. Each call gets its own Cipher, so one instance can be shared
 * between threads.
 */
package com.obbedex.services.external.hex;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts platform tokens that are shared with other apps of the SDK (the share-login store and
 * the links UriRouter builds), so every app uses the same fixed key. AES-CBC with a random IV put
 * in front of the cipher text, Base64 without line breaks. decrypt(encrypt(x)) gives x back.
 */
public class TokenCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "com.obbedex.services.share_login.platform_token";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec mKey;

    /**
     * Throws when the platform has no AES or SHA-256.
     */
    public TokenCipher() throws Exception {
        // SHA-256 of the seed gives 32 bytes; the first 16 become an AES-128 key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(UTF_8));
        mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        // Only checks that the transformation exists, so a platform without it fails here rather
        // than on the first encrypt.
        Cipher.getInstance(TRANSFORMATION);
    }

    /**
     * Decrypts a value made by encrypt.
     */
    public String decrypt(String encrypted) throws Exception {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        // Anything up to the IV alone cannot hold a cipher block; a valid value is at least 32
        // bytes, 16 of IV plus one padded block.
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, IV_LENGTH));
        // A wrong key or damaged data fails here with a padding exception, which propagates.
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
    }

    public String encrypt(String plain) throws Exception {
        // A new IV per call means the same plain text encrypts to a different string each time,
        // while both still decrypt to it.
        byte[] iv = ByteCodec.randomBytes(IV_LENGTH);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(UTF_8));
        // Layout is IV then cipher text; "abc" gives 16 + 16 = 32 bytes and a 44-character Base64
        // string.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
