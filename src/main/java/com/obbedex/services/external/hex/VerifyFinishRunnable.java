/*
 * Carries a login reply to the main thread and hands it to onVerifyResult with the callback's
 * mobile, code -1 and no message.
 */
package com.obbedex.services.external.hex;

class VerifyFinishRunnable implements Runnable{
    final VerifyCallback callback;
    final LoginResponse response;

    VerifyFinishRunnable(VerifyCallback callback,LoginResponse response){
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.fragment.onVerifyResult(response,callback.mobile,-1, null);
    }
}
