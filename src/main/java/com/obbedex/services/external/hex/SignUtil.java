/*
 * Signs request data with HMAC-SHA256, using the UTF-8 bytes of both the secret and the data, and
 * turns the digest into hex through ByteCodec.
 */
package com.obbedex.services.external.hex;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing for the matrix order service.
 */
public class SignUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * HMAC-SHA256 of data under secret, as lowercase hex. Throws when the secret is empty.
     */
    public static String hmacSha256(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // SecretKeySpec rejects an empty key with IllegalArgumentException, and a null secret or
        // data fails with NullPointerException; both propagate to the caller.
        mac.init(new SecretKeySpec(secret.getBytes(UTF_8), "HmacSHA256"));
        return ByteCodec.toHex(mac.doFinal(data.getBytes(UTF_8)));
    }
}
