/*
 * Mutable holder of the SDK's host, app id, app key, channel and version, filled through setters.
 * Two setters write under other names: setAppKey fills the value getSecret returns, and setChannel
 * the value getAppChannel returns.
 */
package com.obbedex.services.external.hex;

/**
 * Settings handed to the pay channels at init. The app key is the HMAC secret that signs order
 * requests, and the channel is the app's sub-channel.
 */
public class SdkConfig {
    private String host;
    private String appId;
    private String secret;
    private String appChannel;
    private String sdkVersion;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Stored as secret; callers read it back through getSecret, so both names refer to the same
     * key.
     */
    public void setAppKey(String appKey) {
        this.secret = appKey;
    }

    public String getAppChannel() {
        return appChannel;
    }

    /**
     * Read back through getAppChannel, not a getChannel.
     */
    public void setChannel(String channel) {
        this.appChannel = channel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Leaves the secret out.
     */
    @Override
    public String toString() {
        // Printing a config is thus free of the key, while all other fields show as is, null as
        // "null".
        return "SdkConfig{host='" + host + "', appId='" + appId + "', appChannel='" + appChannel
                + "', sdkVersion='" + sdkVersion + "'}";
    }
}
