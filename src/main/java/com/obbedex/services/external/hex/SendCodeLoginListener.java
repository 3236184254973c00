/*
 * Reports a device error to the fragment through onLoginDone(false, msg); when the device is
 * ready, it sends again with the same mobile and code type.
 */
package com.obbedex.services.external.hex;

class SendCodeLoginListener implements com.obbedex.services.login.LoginManager.DeviceCallback{
    final SendCodeCallback callback;

    SendCodeLoginListener(SendCodeCallback callback){
        this.callback = callback;
    }

    @Override
    public void onDeviceError(int code, String msg) {
        callback.fragment.onLoginDone(false,msg);
    }

    @Override
    public void onDeviceReady(String deviceId) {
        // Retries the send after the device ID is ensured.
        callback.fragment.sendCodeWithCheck(callback.mobile,callback.codeType);
    }
}
