/*
 * WebViewEx calls the Android-named event members from its clients, and JsPromptHelper calls the
 * bridge members. Only the default implementations forward to the popup-named hooks, so a subclass
 * that overrides an Android-named method cuts off the hook behind it.
 */
package com.obbedex.services.view.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.external.hex.PayParams;

/**
 * Receives the page events of a {@link WebViewEx} and the calls the page makes through the
 * MumuSDKJsBridge bridge. Every member does nothing by default; pages override what they need.
 * The popup names (onOverrideUrl, onLoadFinished, onLoadError) are where the Android-named
 * events end up unless a page overrides those.
 */
public class WebViewCallback {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onOverrideUrl(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        onLoadFinished(view, url);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onLoadError(view, errorCode, description, failingUrl);
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onOverrideUrl(WebView view, String url) {
        // False leaves the URL to the WebView to load.
        return false;
    }

    public void onLoadFinished(WebView view, String url) {
    }

    public void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void closeWindow(String... params) {
    }

    public void jumpLink(String... params) {
    }

    public void noMoreDisplay(String... params) {
    }

    public void onCopy(String... params) {
    }

    public void userCenter(String... params) {
    }

    public void toast(String... params) {
    }

    public void onHandleUri(String... params) {
    }

    public void onVerify(String... params) {
    }

    public void goToFeedbackPage(String params) {
    }

    public void goToSettingPage() {
    }

    public void goToMessagePage() {
    }

    /**
     * A page that does not take payments answers -1.
     */
    public boolean hostPay(PayParams params, JsPromptResult result) {
        // It confirms the result itself and returns true, so JsPromptHelper does not answer a
        // second time. An override that returns true must likewise answer the result, or the
        // page's prompt() is left waiting.
        JsPromptHelper.confirm(result, -1);
        return true;
    }
}
