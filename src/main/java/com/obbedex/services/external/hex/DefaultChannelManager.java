/*
 * Concrete ChannelManager whose initSdk only records the two login values in static AppConfig
 * fields.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * The pay-channel manager TrackerFacade uses. initSdk runs at each login with the game user id and
 * the matrix login token; the order requests read them from AppConfig.
 */
public class DefaultChannelManager extends ChannelManager {

    public DefaultChannelManager() {
        super();
    }

    @Override
    public void initSdk(Context context, String gameUid, String loginToken) {
        // Nulls become empty strings, so later reads need no null check. Each call overwrites the
        // values from the previous login.
        AppConfig.host = gameUid == null ? "" : gameUid;
        AppConfig.apiKey = loginToken == null ? "" : loginToken;
    }
}
