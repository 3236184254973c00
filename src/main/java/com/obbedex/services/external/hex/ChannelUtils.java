/*
 * Finds the sub-channel again on every call, preferring the saved preference over the manifest
 * value, and never returns null.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * The app's sub-channel: the one stored in the "yofun_sp" preferences when there is one, else the
 * manifest meta-data "mumu.sdk.app_channel". An empty answer stops init.
 */
public class ChannelUtils {

    private ChannelUtils() {
    }

    public static String getChannel(Context context) {
        String channel = context.getSharedPreferences(MuMuApiImpl.YOFUN_SP_FILE, Context.MODE_PRIVATE)
                .getString(MuMuApiImpl.YOFUN_CHANNEL, null);
        // An empty stored string counts as unset, so it also falls back to the manifest.
        if (TextUtils.isEmpty(channel)) {
            channel = MuMuApiImpl.getMetaData(context, MuMuApiImpl.SUB_CHANNEL);
        }
        // A missing meta-data value becomes "", so callers test only for emptiness.
        return channel == null ? "" : channel;
    }
}
