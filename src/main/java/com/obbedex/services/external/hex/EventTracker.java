/*
 * Builds one JSON object per game event and appends its text as a line to a file, or holds it in
 * memory while no configuration is set. logEventWithParams does the work under the instance lock:
 * it merges global and event properties, stamps the time and configuration fields, then either
 * queues the line or hands it to write. configure and destroy switch between the holding and
 * writing states.
 */
package com.obbedex.services.external.hex;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's local game-event store. Each record is {event, time, env, product, sdk_version,
 * properties}, where properties are the global properties overlaid with the event's own. Records
 * are appended as JSON lines to "events.log" in the configured data directory; those logged before
 * configure are held in memory and written on configure. Nothing is uploaded. setEnabled only
 * switches verbose output of each record.
 */
public class EventTracker {
    private static final String FILE_NAME = "events.log";
    /**
     * Cap on held lines: with 500 already held, the 501st pushes out the oldest.
     */
    private static final int MAX_PENDING = 500;
    private static final EventTracker INSTANCE = new EventTracker();

    private TrackerConfig mConfig;
    private final HashMap<String, String> mGlobalProperties = new HashMap<String, String>();
    /**
     * Lines are serialized when logged, so records held before configure carry no env, product or
     * sdk_version fields, even after they are written.
     */
    private final List<String> mPending = new ArrayList<String>();
    private boolean mEnabled;

    /**
     * Settings made by GameEventReporter.configureTracker.
     */
    public static class TrackerConfig {
        public String dataPath;
        public String env;
        public String product;
        public String sdkVersion;
        public String token;
        public String url;
        public boolean production;
        public boolean anonymous;
    }

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces the earlier settings. Held records go to the new data directory.
     */
    public synchronized void configure(TrackerConfig config) {
        mConfig = config;
        // configure(null) returns to holding mode and keeps any held lines.
        if (config == null || mPending.isEmpty()) {
            return;
        }
        // The held lines are copied and cleared before writing; a config without dataPath makes
        // write return at once, so those lines are not kept.
        List<String> lines = new ArrayList<String>(mPending);
        mPending.clear();
        for (String line : lines) {
            write(line);
        }
    }

    public void logEvent(String eventName) {
        logEventWithParams(eventName, null);
    }

    public synchronized void logEventWithParams(String eventName, HashMap<String, Object> params) {
        JSONObject properties = new JSONObject();
        try {
            // Global properties go in first, so an event parameter with the same key overrides
            // them; a global value of null is left out, since JSONObject.put with null removes the
            // key.
            for (Map.Entry<String, String> e : mGlobalProperties.entrySet()) {
                properties.put(e.getKey(), e.getValue());
            }
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (e.getKey() != null) {
                        // A null parameter value becomes JSONObject.NULL, so the key stays with a
                        // JSON null, while null keys are skipped.
                        properties.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                    }
                }
            }
            JSONObject record = new JSONObject();
            record.put("event", eventName);
            record.put("time", System.currentTimeMillis());
            if (mConfig != null) {
                record.put("env", mConfig.env);
                record.put("product", mConfig.product);
                record.put("sdk_version", mConfig.sdkVersion);
            }
            record.put("properties", properties);
            String line = record.toString();
            if (mEnabled) {
                ErrorLogger.debug("EventTracker", line);
            }
            if (mConfig == null) {
                if (mPending.size() >= MAX_PENDING) {
                    mPending.remove(0);
                }
                mPending.add(line);
            } else {
                write(line);
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * A game-defined event: the map is its property set, recorded as "game_event".
     */
    public void logEventMap(HashMap<String, Object> params) {
        logEventWithParams("game_event", params);
    }

    /**
     * Carried by every later record; "" keeps the key with an empty value.
     */
    public synchronized void setGlobalProperty(String key, String value) {
        if (key != null) {
            mGlobalProperties.put(key, value);
        }
    }

    public synchronized void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Drops the settings, the global properties and held records. The tracker stays usable and
     * holds new records until configured again.
     */
    public synchronized void destroy() {
        // mEnabled is left as it was.
        mConfig = null;
        mGlobalProperties.clear();
        mPending.clear();
    }

    /**
     * Only called with the instance lock held, so lines from this tracker never interleave; the
     * file is reopened in append mode for each line and closed again.
     */
    private void write(String line) {
        if (mConfig == null || mConfig.dataPath == null) {
            return;
        }
        File dir = new File(mConfig.dataPath);
        if (!dir.exists() && !dir.mkdirs()) {
            ErrorLogger.warn("EventTracker", "cannot create " + dir);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, FILE_NAME), true);
            out.write((line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            ErrorLogger.logException(e);
        } finally {
            IoUtils.close(out);
        }
    }
}
