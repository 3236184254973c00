/*
 * Stand-in for the outside analytics SDK (package com.universal.sensorsdata.analytics.android.sdk):
 * the callback that supplies dynamic super properties at every track call.
 */
package com.universal.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface UniversalSensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
