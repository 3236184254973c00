/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.sensor;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Tracking calls the shared library hands to the app's interceptor.
 */
public interface SensorTrackInterface {
    void login(String distinctId);

    void registerDynamicSuperProperties(SensorDynamicCallback dynamicCallback);

    void registerSuperProperties(JSONObject properties);

    void showUpWebView(Context context, WebView webView, boolean swipeBackEnable);

    void startWithConfigOptions(Context context, String configOptions);

    void track(String event);

    void track(String event, JSONObject object);

    void trackFragmentAppViewScreen(Context context);

    void trackTimerEnd(String event);

    void trackTimerEnd(String event, JSONObject object);

    void trackTimerStart(String event);
}
