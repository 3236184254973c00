/*
 * Stand-in for the outside analytics SDK (package com.universal.sensorsdata.analytics.android.sdk):
 * its start-up options. Only the members the SDK code calls; the flags are kept, nothing is sent.
 */
package com.universal.sensorsdata.analytics.android.sdk;

public class UNSAConfigOptions {
    final String serverUrl;
    boolean logEnabled;
    boolean trackAppCrash;
    boolean javaScriptBridge;

    public UNSAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public UNSAConfigOptions enableLog(boolean enable) {
        this.logEnabled = enable;
        return this;
    }

    public UNSAConfigOptions enableTrackAppCrash() {
        this.trackAppCrash = true;
        return this;
    }

    public UNSAConfigOptions enableJavaScriptBridge(boolean enable) {
        this.javaScriptBridge = enable;
        return this;
    }
}
