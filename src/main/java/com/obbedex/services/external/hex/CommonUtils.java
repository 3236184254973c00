/*
 * Small static helpers for random numbers, hex and MD5 encoding, stream reading, keyboard display
 * and a time-suffixed id string.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    /**
     * Scales Math.random to [0, maxn) for positive maxn, truncating toward zero; maxn 10 yields 0
     * to 9.
     */
    public static long randomLong(long maxn) {
        return (long) (Math.random() * maxn);
    }

    /**
     * The parts are joined with no separator, and the suffix is milliseconds since boot, so it
     * grows with time.
     */
    public static String concatWithTime(String uid, String gameId) {
        return uid + gameId + SystemClock.elapsedRealtime();
    }

    /**
     * Lowercase, two digits per byte: masking with 255 turns signed bytes into 0 to 255, and a
     * single digit is left-padded, so byte -1 gives ff and byte 10 gives 0a.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < bytes.length; n++) {
            String stmp = Integer.toHexString(bytes[n] & 255);
            if (stmp.length() == 1) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(bytes[n] & 255));
        }
        return sb.toString();
    }

    public static void showKeyboard(Context context, EditText editText) {
        Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing unless the service is an InputMethodManager; focus is requested first so
        // the field can receive the input.
        if (service instanceof InputMethodManager) {
            editText.requestFocus();
            ((InputMethodManager) service).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void ignoreError(Throwable throwable) {
    }

    /**
     * Reads in 16 KB chunks until read returns -1; the stream is left open for the caller.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] tempBuf = new byte[16384];
        while (true) {
            int numRead = in.read(tempBuf, 0, tempBuf.length);
            if (numRead == -1) {
                break;
            }
            baos.write(tempBuf, 0, numRead);
        }
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * Returns the 16-byte MD5 digest of data.
     */
    public static byte[] md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            return data;
        }
    }
}
