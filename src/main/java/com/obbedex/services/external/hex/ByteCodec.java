/*
 * Static byte helpers: hex encoding and decoding, secure random bytes, stream draining, Java
 * object serialization, HMAC-SHA1 and MD5 digests. Each method is independent and keeps no shared
 * state, so calls can be made in any order and from any thread. Serialization and deserialization
 * log failures through ErrorLogger and return null rather than throwing, while hmacSha1 wraps any
 * failure in a RuntimeException.
 */
package com.obbedex.services.external.hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ByteCodec {

    /**
     * Each byte is masked to 0..255 and padded to two digits, e.g. byte -1 becomes 255 and then
     * "ff", and byte 10 becomes "a" and then "0a". A null array yields an empty string instead of
     * throwing.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; bytes != null && i < bytes.length; i++) {
            int hex = bytes[i] & 0xFF;
            String hexBuffer = Integer.toHexString(hex);
            if (hexBuffer.length() == 1) {
                builder.append('0');
            }
            builder.append(hexBuffer);
        }

        return builder.toString().toLowerCase();
    }

    /**
     * A zero count gives an empty array, and a negative count makes the array allocation throw
     * NegativeArraySizeException.
     */
    public static byte[] randomBytes(int byteNum) {
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[byteNum];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    /**
     * Copies the stream in 16 KiB chunks until read returns -1. The stream is not closed here, so
     * the caller still owns it.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024*16];
        int bytesRead = 0;
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        byteArrayOutputStream.flush();

        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] serialize(Serializable object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(object);
            objectOutputStream.flush();

            byte[] bytes = byteArrayOutputStream.toByteArray();

            objectOutputStream.close();
            byteArrayOutputStream.close();

            return bytes;
        } catch (IOException e) {
            ErrorLogger.log(e);
        }

        return null;
    }

    /**
     * Expects an even-length string: every pair of characters becomes one byte, e.g. "0a" gives
     * 0*16 + 10 = 10. With an odd length, the last pair reads past the end and charAt throws.
     */
    public static byte[] hexToBytes(String hexStr) {
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length(); i+=2 ) {
            bytes[i/2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4) + Character.digit(hexStr.charAt(i+1), 16));
        }
        return bytes;
    }

    /**
     * Returns the 20-byte HMAC-SHA1 of data. Any failure, including a null or empty key that
     * SecretKeySpec rejects, comes out as an unchecked RuntimeException.
     */
    public static byte[] hmacSha1(byte[] data, byte[] key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "HmacSHA1");
            Mac sha1HMac = Mac.getInstance("HmacSHA1");
            sha1HMac.init(secretKeySpec);
            return sha1HMac.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces the same two-digit lowercase output as toHex, but a null array throws
     * NullPointerException here.
     */
    public static String toHexStringBuffer(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(0xFF & bytes[i]));
        }
        return stringBuffer.toString();
    }

    /**
     * Returns the 16-byte MD5 digest of the input when the algorithm is available.
     */
    public static byte[] md5(byte[] bytes) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return bytes;
        }

        messageDigest.update(bytes);
        return messageDigest.digest();
    }

    /**
     * Returns null for null input and also for any read or class failure, so callers cannot tell a
     * failed read apart from a stored null object.
     */
    public static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            Object object = objectInputStream.readObject();

            byteArrayInputStream.close();
            return object;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return null;
    }
}
