/*
 * MuMuApiCallbackHandler calls one method per result and passes the page's data string through.
 */
package com.obbedex.services.external;

/**
 * Verdict of the privacy page.
 */
public interface WebPrivacyResultCallback {
    void onConform(String data);

    void onReject(String data);
}
