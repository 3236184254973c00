/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

import android.content.Context;

import com.dj.tools.manager.DJ_Utils;

/**
 * The channel settings the host ships in its config (see DJ_Utils): the game server's pay notify
 * url under "channel_callback_url".
 */
public class DJ_DataFromAssets {
    private final String channelCallbackUrl;

    public DJ_DataFromAssets(Context context) {
        channelCallbackUrl = DJ_Utils.getConfig(context, "channel_callback_url");
    }

    public String getChannelCallbackUrl() {
        return channelCallbackUrl;
    }

    @Override
    public String toString() {
        return "DJ_DataFromAssets{channelCallbackUrl='" + channelCallbackUrl + "'}";
    }
}
