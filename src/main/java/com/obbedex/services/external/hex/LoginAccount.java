/*
 * Serializable value holder for one shared-login row: ShareLoginManager fills it field by field
 * through the setters, and readers take the account back through the getters.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * One row of the shared-login provider (content://com.obbedex.store.login.provider/login): an
 * account another app on the device has signed in with. The setters are the ones
 * ShareLoginManager fills while reading a row; the provider has no nickname column.
 */
public class LoginAccount implements Serializable {
    /**
     * Pinned so Java serialization does not derive a UID from the class shape, which any change to
     * the class would alter.
     */
    private static final long serialVersionUID = 1L;

    private String gameUserId;
    /**
     * Numeric, unlike the string gameUserId; 0 until setUserId is called.
     */
    private int userId;
    private String mobile;
    private String platformToken;
    private String timestamp;
    private String nickname;

    /** game_user_id */
    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    /** user_id */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** mobile */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /** platform_token, already decrypted */
    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    /** timestamp */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getUserId() {
        return userId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    /** The account is signed in with its platform token. */
    public String getAccountName() {
        return platformToken;
    }

    /**
     * Kept as the provider's raw string; nothing here parses it.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getNickname() {
        return nickname;
    }
}
