/*
 * Reads ClientFeatureFlags.isWebviewPreloadV2Disabled() on every call to pick between two web view
 * setups, so the outcome can change from one call to the next. With the flag set, no request is
 * intercepted, web views come from createLegacy and clearWebCache does nothing. Otherwise,
 * requests go to the preload handler, web views come from create, and clearWebCache clears cookies
 * and then preloads the URL.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.obbedex.services.view.webview.WebViewEx;

public class WebViewManager {

	private final WebViewFactory webViewFactory;
	private final PreloadWebResourceHandler cacheStore;

	private static WebViewManager instance;

	/**
	 * Checks for an instance before and after taking the class lock, so only calls that find no
	 * instance synchronize.
	 */
	public static WebViewManager getInstance() {
		if (instance == null) {
			synchronized (WebViewManager.class) {
				if (instance == null) {
					instance = new WebViewManager();
				}
			}
		}
		return instance;
	}

	public WebViewManager() {
		webViewFactory = new WebViewFactory();
		cacheStore = new PreloadWebResourceHandler();
	}

	public WebResourceResponse interceptRequest(String url) {
		if (ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
			return null;
		} else {
			return cacheStore.interceptRequest(url);
		}
	}

	public WebViewEx createWebView(Context context) {
		if (ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
			return webViewFactory.createLegacy(context);
		} else {
			return webViewFactory.create(context);
		}
	}

	public void clearWebCache(Context context, String url) {
		if (!ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
			webViewFactory.clearCookies(context);
			cacheStore.preload(url);
		}
	}
}
