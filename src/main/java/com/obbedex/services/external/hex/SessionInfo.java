/*
 * Holds one device session as public fields: the device id in key and the device key in secret.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * The device session from device_init: key is the device id the server gave, secret the device
 * key. uid and token are kept for readers of the session.
 */
public class SessionInfo implements Serializable {
    public String key;
    public String secret;
    public String uid;
    public String token;

    /**
     * uid and token start null; only key and secret are set here.
     */
    public SessionInfo(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
