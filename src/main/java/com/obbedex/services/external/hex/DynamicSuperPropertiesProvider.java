/*
 * Declares the single hook through which a JSON object of dynamic super properties is supplied.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

public interface DynamicSuperPropertiesProvider {
    JSONObject getDynamicSuperProperties();
}
