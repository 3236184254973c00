/*
 * Reads a single preference flag that decides whether the pre-release servers are used. When the
 * caller passes no context, it falls back to the SDK application context.
 */
package com.obbedex.services.external;

import android.content.Context;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * Which server family the SDK talks to. The pre-release service is chosen by the boolean
 * "mumu_pre_release_service" in the "mumu_sdk_setting" preferences, beside the debug-service flag;
 * it is off unless set.
 */
public class ExternalRepository {

    /**
     * A null context falls back to the SDK's application; before init there is none, and the
     * answer is false.
     */
    public static boolean isUsingPreReleaseService(Context context) {
        Context ctx = context != null ? context : MuMuApiImpl.getApplication();
        if (ctx == null) {
            return false;
        }
        // Read on every call with no caching, so a change to the preference takes effect at the
        // next query.
        return ctx.getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE)
                .getBoolean("mumu_pre_release_service", false);
    }
}
