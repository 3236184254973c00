/*
 * Implemented by the game to hear how init ended.
 */
package com.obbedex.services.external;

/**
 * Init result. On a rejected privacy page only onPrivacyResult(false) arrives.
 */
public interface MuMuInitCallback {
    void onSuccess();

    void onFailed();

    void onPrivacyResult(boolean status);
}
