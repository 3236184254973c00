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
    public void onDeviceReady(String string) {
        // Retries the send after the device ID is ensured. callback.mobile holds the region passed
        // to sendCodeWithCheck.
        callback.fragment.sendCodeWithCheck(callback.code,callback.mobile);
    }
}
