/*
 * Holds the SensorTrackApiImpl singleton, if it can be obtained, and installs on it an adapter
 * that forwards its SensorTrackInterface callbacks to a caller-supplied WebBridge. Nothing is
 * installed unless enableSharedLibrary() holds when setSensorTrackInterceptor runs. A call made
 * while the switch is off therefore has no effect, and the shown code never retries it.
 */
package com.obbedex.services.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.obbedex.services.external.hex.DynamicSuperPropertiesProvider;
import com.obbedex.services.external.hex.WebBridge;
import com.obbedex.shared.services.sensor.SensorDynamicCallback;
import com.obbedex.shared.services.sensor.SensorTrackApiImpl;
import com.obbedex.shared.services.sensor.SensorTrackInterface;

import org.json.JSONObject;

public class SensorTrackApiProxy implements MuMuSharedProxy {
    private static final String TAG = "SensorTrackApiProxy";
    private final SensorTrackApiImpl mShareSensorTrackApi;

    /**
     * A failure of getInstance(), Errors included, leaves the field null, which keeps
     * enableSharedLibrary() false for the life of this object.
     */
    public SensorTrackApiProxy() {
        SensorTrackApiImpl shareApi;
        try {
            shareApi = SensorTrackApiImpl.getInstance();
            Log.w(TAG, "SensorTrackApiProxy: get shared SensorTrackApiImpl == " + shareApi);
        } catch (Throwable e) {
            e.printStackTrace();
            shareApi = null;
        }
        mShareSensorTrackApi = shareApi;
    }

    @Override
    public boolean enableSharedLibrary() {
        // Same two-part check as MuMuApiProxy: the global switch in MuMuSharedClient and an
        // instance that was obtained.
        return MuMuSharedClient.isEnableSharedLibrary() && mShareSensorTrackApi != null;
    }

    /**
     * Adapts each SensorTrackInterface call to a WebBridge method. Several names differ:
     * showUpWebView maps to attachWebView, startWithConfigOptions to openUrl,
     * trackFragmentAppViewScreen to initialize, and registerDynamicSuperProperties to handleEvent;
     * the rest as in AnalyticsProxy: login to onEvent, registerSuperProperties to onMessage, track
     * to removeCallback / onEventWithData, trackTimerEnd to dispatchEvent / sendMessage, and
     * trackTimerStart to notifyResult. Both sides must be changed together. Exceptions thrown while installing are printed and
     * dropped.
     */
    public void setSensorTrackInterceptor(final WebBridge sensorTrackInterceptor) {
        if (enableSharedLibrary()) {
            try {
                // The anonymous adapter keeps a reference to sensorTrackInterceptor and passes
                // each argument through unchanged, calling the WebBridge directly on whatever
                // thread SensorTrackApiImpl uses to invoke it.
                mShareSensorTrackApi.setSensorTrackInterceptor(new SensorTrackInterface() {

                    @Override
                    public void login(String event) {
                        sensorTrackInterceptor.onEvent(event);
                    }

                    @Override
                    public void registerDynamicSuperProperties(SensorDynamicCallback dynamicCallback) {
                        // The provider is a live view: each getDynamicSuperProperties() call asks
                        // dynamicCallback again, so the properties are computed when read, not
                        // when registered.
                        sensorTrackInterceptor.handleEvent(new DynamicSuperPropertiesProvider() {
                            @Override
                            public JSONObject getDynamicSuperProperties() {
                                return dynamicCallback.getDynamicSuperProperties();
                            }
                        });
                    }

                    @Override
                    public void registerSuperProperties(JSONObject properties) {
                        sensorTrackInterceptor.onMessage(properties);
                    }

                    @Override
                    public void showUpWebView(Context context, WebView webView, boolean swipeBackEnable) {
                        sensorTrackInterceptor.attachWebView(context,webView,swipeBackEnable);
                    }

                    @Override
                    public void startWithConfigOptions(Context context, String configOptions) {
                        sensorTrackInterceptor.openUrl(context,configOptions);
                    }

                    // The one- and two-argument overloads of track go to different WebBridge
                    // methods, as do those of trackTimerEnd, so an event with a JSONObject never
                    // reaches the method without one.
                    @Override
                    public void track(String event) {
                        sensorTrackInterceptor.removeCallback(event);
                    }

                    @Override
                    public void track(String event, JSONObject object) {
                        sensorTrackInterceptor.onEventWithData(event,object);
                    }

                    @Override
                    public void trackFragmentAppViewScreen(Context context) {
                        sensorTrackInterceptor.initialize(context);
                    }

                    @Override
                    public void trackTimerEnd(String event) {
                        sensorTrackInterceptor.dispatchEvent(event);
                    }

                    @Override
                    public void trackTimerEnd(String event, JSONObject object) {
                        sensorTrackInterceptor.sendMessage(event,object);
                    }

                    @Override
                    public void trackTimerStart(String event) {
                        sensorTrackInterceptor.notifyResult(event);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
