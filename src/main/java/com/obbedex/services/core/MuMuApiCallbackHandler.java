/*
 * Receives the outcomes of SDK screens (login, logout, pay, quit, privacy, verify) and forwards
 * each one to the game through whichever callback is currently registered for that kind. Every on*
 * method first logs the event, then either calls its slot or warns. destroy empties all slots,
 * after which results are only logged until register is called again. onLogout also posts an
 * account-change event whether or not a global callback exists, and onVerify skips the slots
 * entirely.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.WebPrivacyResultCallback;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.EventBus;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.view.webview.WebViewLoader;

/**
 * Holds one callback of each type and hands the screens' results to it. register replaces the
 * slot, so a callback registered again (login re-registers on every call) still hears each result
 * once. A result with an empty slot is logged and dropped.
 */
public class MuMuApiCallbackHandler {
    private static final String TAG = "MuMuApiCallbackHandler";
    private WebPrivacyResultCallback mPrivacyCallback;
    private MuMuPayCallback mPayCallback;
    private MuMuQuitCallback mQuitCallback;
    private MuMuLoginCallback mLoginCallback;
    private MuMuGlobalEventCallback mGlobalEventCallback;

    public void register(WebPrivacyResultCallback callback) {
        mPrivacyCallback = callback;
    }

    public void register(MuMuPayCallback callback) {
        mPayCallback = callback;
    }

    public void register(MuMuQuitCallback callback) {
        mQuitCallback = callback;
    }

    public void register(MuMuLoginCallback callback) {
        mLoginCallback = callback;
    }

    /**
     * May be null, which clears the slot.
     */
    public void register(MuMuGlobalEventCallback callback) {
        mGlobalEventCallback = callback;
    }

    public void onLogin(MuMuLoginInfo info) {
        ErrorLogger.log(TAG, "[app <-- sdk] onLogin", info);
        if (mLoginCallback != null) {
            mLoginCallback.onEvent(info);
        } else {
            ErrorLogger.warn(TAG, "onLogin: no login callback");
        }
    }

    /**
     * Tells the game, then the open SDK pages ("account change"), that the account is gone.
     */
    public void onLogout(int code) {
        ErrorLogger.log(TAG, "[app <-- sdk] onLogout", code);
        if (mGlobalEventCallback != null) {
            mGlobalEventCallback.onLogout(code);
        } else {
            ErrorLogger.warn(TAG, "onLogout: no global event callback");
        }
        // Posted even when no global callback is registered, so open pages learn of the logout
        // either way. The ResultCode carries the same code the game received.
        EventBus.DEFAULT.post("account change", new LoginManager.ResultCode(code));
    }

    public void onPay(int code) {
        ErrorLogger.log(TAG, "[app <-- sdk] onPay", code);
        if (mPayCallback != null) {
            mPayCallback.onFinished(code);
        } else {
            ErrorLogger.warn(TAG, "onPay: no pay callback");
        }
    }

    public void onQuit(boolean confirmed) {
        ErrorLogger.log(TAG, "[app <-- sdk] onQuit", confirmed);
        // With no quit callback neither branch runs, so the confirmed flag reaches only the log.
        if (mQuitCallback == null) {
            ErrorLogger.warn(TAG, "onQuit: no quit callback");
        } else if (confirmed) {
            mQuitCallback.onConfirm();
        } else {
            mQuitCallback.onCancel();
        }
    }

    public void onPrivacyResult(boolean accepted, String data) {
        // Only the flag is logged. data is passed on to the callback but never written to the log.
        ErrorLogger.log(TAG, "onPrivacyResult", accepted);
        if (mPrivacyCallback == null) {
            ErrorLogger.warn(TAG, "onPrivacyResult: no privacy callback");
        } else if (accepted) {
            mPrivacyCallback.onConform(data);
        } else {
            mPrivacyCallback.onReject(data);
        }
    }

    /**
     * The web verify page's answer goes to the waiting WebViewLoader.load.
     */
    public void onVerify(boolean ok, String data) {
        ErrorLogger.log(TAG, "onVerify", ok);
        // No slot is checked here, so this call still reaches the static WebViewLoader.onVerify
        // after destroy.
        WebViewLoader.onVerify(ok, data);
    }

    /**
     * Results arriving after this hit the warn branches. Each register overload must run again to
     * resume delivery.
     */
    public void destroy() {
        mPrivacyCallback = null;
        mPayCallback = null;
        mQuitCallback = null;
        mLoginCallback = null;
        mGlobalEventCallback = null;
    }
}
