/*
 * A WebView with JavaScript and DOM storage on, whose client and chrome client forward page
 * events, request interception and prompt() calls to a replaceable WebViewCallback. The clients
 * read mDelegate on every event, so setDelegate takes effect from the next event without
 * reinstalling them. mDelegate is never null, because setDelegate swaps null for a no-op callback.
 */
package com.obbedex.services.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbedex.services.external.hex.ErrorLogger;

import org.json.JSONObject;

/**
 * The SDK's WebView: JavaScript on, page events forwarded to a {@link WebViewCallback}, and the
 * MumuSDKJsBridge bridge served over prompt() (see {@link JsPromptHelper}).
 */
public class WebViewEx extends WebView {

    private WebViewCallback mDelegate = new WebViewCallback();

    public WebViewEx(Context context) {
        super(context);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The delegate's answer decides: true keeps the WebView from loading the URL.
                return mDelegate.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mDelegate.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Logged here before forwarding, so errors show in the log even with a no-op
                // delegate.
                ErrorLogger.warn("WebViewEx", "error " + errorCode + " " + description + " " + failingUrl);
                mDelegate.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Subclasses answer from interceptRequest; a null reply falls back to the default
                // load.
                WebResourceResponse response = interceptRequest(url);
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mDelegate.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Non-bridge prompts get false from handle and fall through to the default
                // handling.
                if (JsPromptHelper.handle(view, mDelegate, message, defaultValue, result)) {
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    /**
     * Answers a request from local data (the preload cache); null lets the WebView load it.
     */
    protected WebResourceResponse interceptRequest(String url) {
        // The base always returns null, so nothing is intercepted unless a subclass overrides
        // this.
        return null;
    }

    public void setDelegate(WebViewCallback delegate) {
        mDelegate = delegate != null ? delegate : new WebViewCallback();
    }

    /**
     * Calls the page's function fn with json as its one string argument.
     */
    public void callJs(String fn, ValueCallback<String> callback, String json) {
        // JSONObject.quote turns the text into an escaped, double-quoted string literal. For
        // example, fn "onResult" with json {"a":1} runs onResult("{\"a\":1}"), and a null json is
        // sent as an empty string.
        evaluateJavascript(fn + "(" + JSONObject.quote(json == null ? "" : json) + ")", callback);
    }

    /**
     * Steps back in the page history; false when there is none.
     */
    public boolean handleBack() {
        // Returns false so the caller can close the page itself when there is no history.
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
