/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dj.tools.utils.DJ_Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The host's configuration: the asset file "dj_config.properties" first, then the application's
 * manifest meta-data under the same key.
 */
public class DJ_Utils {
    private static final String CONFIG_ASSET = "dj_config.properties";

    private DJ_Utils() {
    }

    /**
     * Returns null when neither source has the key.
     */
    public static String getConfig(Context context, String key) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_ASSET);
            properties.load(in);
        } catch (IOException e) {
            DJ_Log.d("no " + CONFIG_ASSET + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        String value = properties.getProperty(key);
        if (value != null) {
            return value.trim();
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object metaValue = metaData == null ? null : metaData.get(key);
            return metaValue == null ? null : String.valueOf(metaValue);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
