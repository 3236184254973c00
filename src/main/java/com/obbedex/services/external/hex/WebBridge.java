/*
 * Declares, with no state or behavior of its own, the hooks a host side implements for web
 * integration: opening URLs, exchanging JSON messages, reporting events with or without data,
 * attaching WebViews and dropping callbacks by id.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 *
 * 供主端拓展
 *
 */
public abstract class WebBridge {
    public abstract void openUrl(Context context, String url);

    public abstract void onMessage(JSONObject message);

    public abstract void sendMessage(String action, JSONObject params);

    public abstract void initialize(Context context);

    public abstract void onEvent(String event);

    public abstract void onEventWithData(String event, JSONObject properties);

    public abstract void handleEvent(DynamicSuperPropertiesProvider provider);

    public abstract void attachWebView(Context context, WebView webView, boolean isInterstitialWebView);

    public abstract void removeCallback(String callbackId);

    public abstract void dispatchEvent(String event);

    public abstract void notifyResult(String message);
}
