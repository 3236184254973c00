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
    public void initSdk(Context context, String gameId, String sign) {
        AppConfig.host = gameId == null ? "" : gameId;
        AppConfig.apiKey = sign == null ? "" : sign;
    }
}
