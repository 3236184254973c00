/*
 * Reads on/off switches from the `clientFeature` map returned by the `MuMuApiImpl` singleton, one
 * static getter per key. Each getter looks its key up again on every call, with no caching, so
 * changes to the map show on the next call. A flag is on only when its value equals the string
 * "1". A missing key, a null value, "true" or "0" all read as off.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.core.MuMuApiImpl;

/** Client-side boolean feature toggles read from the `clientFeature` map. */
public class ClientFeatureFlags {

    /**
     * Key strings looked up in the `clientFeature` map; each one is read by exactly one getter
     * below.
     */
    private static final String KEY_DISABLE_LOGIN_CLOSE = "disable_login_close";
    private static final String KEY_DISABLE_GAME_WEBVIEW_REUSE = "disable_game_webview_reuse";
    private static final String KEY_DISABLE_WEBVIEW_PRELOAD_V2 = "disable_webview_preload_v2";
    private static final String KEY_DISABLE_SWITCH_ACCOUNT = "disable_switch_account";
    private static final String KEY_DISABLE_LIFECYCLE_VIEW = "disable_lifecycle_view";
    private static final String KEY_DISABLE_ID_REGISTRATION = "disable_id_registration";

    public static boolean isLoginCloseDisabled() {
        // Calling `"1".equals(...)` on the constant stays null-safe when the map has no entry for
        // the key.
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get(KEY_DISABLE_LOGIN_CLOSE));
    }

    public static boolean isGameWebviewReuseDisabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get(KEY_DISABLE_GAME_WEBVIEW_REUSE));
    }

    public static boolean isWebviewPreloadV2Disabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get(KEY_DISABLE_WEBVIEW_PRELOAD_V2));
    }

    public static boolean isSwitchAccountDisabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get(KEY_DISABLE_SWITCH_ACCOUNT));
    }

    public static boolean isLifecycleViewDisabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get(KEY_DISABLE_LIFECYCLE_VIEW));
    }

    /** Whether ID registration is disabled. */
    public static boolean isIdRegistrationDisabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get(KEY_DISABLE_ID_REGISTRATION));
    }
}
