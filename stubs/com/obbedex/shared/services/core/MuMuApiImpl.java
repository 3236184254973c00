/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.core;

import android.app.Activity;

import com.obbedex.shared.services.external.MuMuGameEventType;
import com.obbedex.shared.services.external.MuMuGlobalEventCallback;
import com.obbedex.shared.services.external.MuMuInitCallback;
import com.obbedex.shared.services.external.MuMuLoginCallback;
import com.obbedex.shared.services.external.MuMuPayCallback;
import com.obbedex.shared.services.external.MuMuQuitCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared side of the SDK. Not installed here: isEnableSharedLibraryInner answers false, and
 * every call throws, which makes a proxy that calls anyway fall back to the local side.
 */
public class MuMuApiImpl {
    private static final String NOT_INSTALLED = "shared MuMu service library is not installed";

    private MuMuApiImpl() {
    }

    public static MuMuApiImpl getInstance() {
        return Holder.instance;
    }

    /**
     * Whether the caller (SDK code requestCode, app authority) may use the shared library; never,
     * since it is not installed.
     */
    public boolean isEnableSharedLibraryInner(Activity activity, int requestCode, String authority) {
        return false;
    }

    private static IllegalStateException notInstalled() {
        return new IllegalStateException(NOT_INSTALLED);
    }

    public void init(Activity activity, String appId, String appKey, boolean usingDebugService,
                     MuMuInitCallback callback) {
        throw notInstalled();
    }

    public void init(Activity activity, MuMuInitCallback callback) {
        throw notInstalled();
    }

    public Map<String, String> clientFeature() {
        throw notInstalled();
    }

    public void uploadGameEvent(Activity activity, MuMuGameEventType type, String roleId, String roleName,
                                String roleLevel, String serverId, String serverName) {
        throw notInstalled();
    }

    public void uploadGameEvent(Activity activity, MuMuGameEventType type, String roleId, String roleName,
                                long roleLevel, String serverId, String serverName, String partyName,
                                String vipLevel, long createTime, long balance, long upgradeTime) {
        throw notInstalled();
    }

    public void uploadGameEvent(Activity activity, HashMap<String, Object> eventMap) {
        throw notInstalled();
    }

    public void pay(Activity activity, String productId, String productName, String productDesc, String price,
                    String roleId, String roleName, String roleLevel, String serverId,
                    MuMuPayCallback callback) {
        throw notInstalled();
    }

    public void splash(Activity activity) {
        throw notInstalled();
    }

    public void login(Activity activity, MuMuLoginCallback callback) {
        throw notInstalled();
    }

    public void registerLoginCallback() {
        throw notInstalled();
    }

    public void logout(Activity activity) {
        throw notInstalled();
    }

    public void exit() {
        throw notInstalled();
    }

    public void kill() {
        throw notInstalled();
    }

    public void quit(Activity activity, MuMuQuitCallback callback) {
        throw notInstalled();
    }

    public void setAllowWebViewPreload(boolean allow) {
        throw notInstalled();
    }

    public void setDebugMode(boolean debug) {
        throw notInstalled();
    }

    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        throw notInstalled();
    }

    private static class Holder {
        private static final MuMuApiImpl instance = new MuMuApiImpl();
    }
}
