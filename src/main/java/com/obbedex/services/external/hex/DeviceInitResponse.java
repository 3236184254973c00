/*
 * Two private fields filled from the JSON keys in their annotations and exposed only through
 * getters.
 */
package com.obbedex.services.external.hex;

/**
 * The answer of device_init: the device id the server gives this install and its key.
 */
public class DeviceInitResponse extends BaseResponse {
    @Exported
    @JsonField("device_id")
    private String deviceId;

    @Exported
    @JsonField("device_key")
    private String deviceKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
