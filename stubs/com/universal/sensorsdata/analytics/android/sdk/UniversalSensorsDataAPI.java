/*
 * Stand-in for the outside analytics SDK (package com.universal.sensorsdata.analytics.android.sdk):
 * the tracking entry point. It contacts no server. Every tracked event is kept in memory as
 * {event, time, distinct_id, properties} (properties = super properties, then the dynamic ones,
 * then the event's own) and can be read back with getTrackedEvents(); clearTrackedEvents() empties
 * the list. Only the members the SDK code calls, plus those two readers.
 */
package com.universal.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UniversalSensorsDataAPI {
    private static final UniversalSensorsDataAPI INSTANCE = new UniversalSensorsDataAPI();
    private static final List<JSONObject> EVENTS = new ArrayList<JSONObject>();

    private UNSAConfigOptions options;
    private Context context;
    private String distinctId = "";
    private final JSONObject superProperties = new JSONObject();
    private UniversalSensorsDataDynamicSuperProperties dynamicProperties;
    private final Map<String, Long> timers = new HashMap<String, Long>();
    private boolean fragmentViewScreen;
    private final List<WebView> webViews = new ArrayList<WebView>();

    private UniversalSensorsDataAPI() {
    }

    public static void startWithConfigOptions(Context context, UNSAConfigOptions options) {
        synchronized (INSTANCE) {
            INSTANCE.context = context;
            INSTANCE.options = options;
        }
    }

    public static UniversalSensorsDataAPI sharedInstance(Context context) {
        synchronized (INSTANCE) {
            if (INSTANCE.context == null) {
                INSTANCE.context = context;
            }
        }
        return INSTANCE;
    }

    public static UniversalSensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    /** A copy of every event tracked so far, oldest first. */
    public static List<JSONObject> getTrackedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<JSONObject>(EVENTS);
        }
    }

    public static void clearTrackedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }

    /**
     * Only sets a flag that nothing in this stub reads, so fragment page views are never tracked,
     * whereas in the analytics SDK this call turns on automatic tracking of fragment screens.
     */
    public synchronized void trackFragmentAppViewScreen() {
        fragmentViewScreen = true;
    }

    /**
     * The enableVerify argument is ignored and the view is only kept in a list; nothing is
     * connected to the page, whereas the SDK links the page's JavaScript to its own tracking.
     */
    public synchronized void showUpWebView(WebView webView, boolean enableVerify) {
        if (webView != null && !webViews.contains(webView)) {
            webViews.add(webView);
        }
    }

    public synchronized void registerDynamicSuperProperties(UniversalSensorsDataDynamicSuperProperties properties) {
        this.dynamicProperties = properties;
    }

    public synchronized void login(String distinctId) {
        this.distinctId = distinctId == null ? "" : distinctId;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        if (dynamicProperties != null) {
            merge(all, dynamicProperties.getDynamicSuperProperties());
        }
        merge(all, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("distinct_id", distinctId);
            event.put("properties", all);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    public synchronized void trackTimerStart(String eventName) {
        timers.put(eventName, SystemClock.elapsedRealtime());
    }

    public void trackTimerEnd(String eventName) {
        trackTimerEnd(eventName, null);
    }

    /**
     * With a matching trackTimerStart, event_duration (seconds) is added; without one this is a
     * plain track.
     */
    public synchronized void trackTimerEnd(String eventName, JSONObject properties) {
        Long start = timers.remove(eventName);
        JSONObject own = new JSONObject();
        merge(own, properties);
        if (start != null) {
            try {
                own.put("event_duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        track(eventName, own);
    }

    private static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
