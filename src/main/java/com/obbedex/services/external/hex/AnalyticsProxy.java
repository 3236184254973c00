/*
 * Sends every analytics call of the WebBridge contract through one shared instance. When the
 * delegate field holds a WebBridge, the call goes to it unchanged; otherwise the call becomes one
 * call on the analytics SDK. openUrl is the only method that starts the SDK, and it builds the
 * SDK's config options from the given URL string. initialize and attachWebView reach the SDK
 * through a context, and the other methods use the context-free shared instance. Each SDK call
 * sits in its own try/catch that only prints the stack trace, so no SDK failure reaches the
 * caller.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebView;

import com.universal.sensorsdata.analytics.android.sdk.UNSAConfigOptions;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataDynamicSuperProperties;

import org.json.JSONObject;

/**
 * Forwards analytics calls to a delegate when one is set, otherwise to the Sensors Data SDK.
 */
public class AnalyticsProxy extends WebBridge {
	
	/**
	 * The JVM builds the instance once, when this holder class is first loaded, and does so under
	 * its class-init lock, so getInstance needs no locking of its own.
	 */
	public static class InstanceHolder {
		public static AnalyticsProxy instance = new AnalyticsProxy();
	}
	
	/**
	 * While this is null, every method takes its SDK branch; nothing in this class assigns it.
	 */
	private WebBridge delegate = null;
	
	private AnalyticsProxy() {
	}
	
	public static AnalyticsProxy getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public void initialize(Context context) {
		if (delegate != null) {
			delegate.initialize(context);
		} else {
			try {
				UniversalSensorsDataAPI.sharedInstance(context).trackFragmentAppViewScreen();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void attachWebView(Context context, WebView webView, boolean init) {
		if (delegate != null) {
			delegate.attachWebView(context, webView, init);
		} else {
			try {
				UniversalSensorsDataAPI.sharedInstance(context).showUpWebView(webView, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void openUrl(Context context, String urlString) {
		if (delegate != null) {
			delegate.openUrl(context, urlString);
		} else {
			try {
				// The URL string is the only input to the config: logging is off, crash tracking
				// and the JavaScript bridge are on, and startWithConfigOptions then starts the SDK
				// with these options.
				UNSAConfigOptions options = new UNSAConfigOptions(urlString);
				options.enableLog(false);
				options.enableTrackAppCrash();
				options.enableJavaScriptBridge(true);
				UniversalSensorsDataAPI.startWithConfigOptions(context, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handleEvent(final DynamicSuperPropertiesProvider provider) {
		if (delegate != null) {
			delegate.handleEvent(provider);
		} else {
			try {
				// The SDK gets a wrapper rather than the provider itself, and the wrapper asks the
				// provider on every call; a null provider yields null properties.
				UniversalSensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new UniversalSensorsDataDynamicSuperProperties() {
					@Override
					public JSONObject getDynamicSuperProperties() {
						if (provider != null) {
							return provider.getDynamicSuperProperties();
						}
						return null;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEvent(String name) {
		if (delegate != null) {
			delegate.onEvent(name);
		} else {
			try {
				// With no delegate, the name is passed to the SDK's login. The methods below
				// likewise map onto track, registerSuperProperties and the timer calls rather than
				// onto calls of their own names.
				UniversalSensorsDataAPI.sharedInstance().login(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEventWithData(String name, JSONObject data) {
		if (delegate != null) {
			delegate.onEventWithData(name, data);
		} else {
			try {
				UniversalSensorsDataAPI.sharedInstance().track(name, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMessage(JSONObject object) {
		if (delegate != null) {
			delegate.onMessage(object);
		} else {
			try {
				UniversalSensorsDataAPI.sharedInstance().registerSuperProperties(object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void removeCallback(String name) {
		if (delegate != null) {
			delegate.removeCallback(name);
		} else {
			try {
				UniversalSensorsDataAPI.sharedInstance().track(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendMessage(String name, JSONObject properties) {
		if (delegate != null) {
			delegate.sendMessage(name, properties);
		} else {
			try {
				UniversalSensorsDataAPI.sharedInstance().trackTimerEnd(name, properties);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dispatchEvent(String name) {
		if (delegate != null) {
			delegate.dispatchEvent(name);
		} else {
			try {
				UniversalSensorsDataAPI.sharedInstance().trackTimerEnd(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyResult(String name) {
		if (delegate != null) {
			delegate.notifyResult(name);
		} else {
			try {
				UniversalSensorsDataAPI.sharedInstance().trackTimerStart(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
