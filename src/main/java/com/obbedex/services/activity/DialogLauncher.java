/*
 * Static entry points, never instantiated, that pass upgrade and popup requests with the caller's
 * context straight to MultiLaunchHelper, adding no checks of their own.
 */
package com.obbedex.services.activity;

import android.content.Context;

import com.obbedex.services.external.hex.UpgradeEnvelope;

/**
 * Opens MultiLaunchActivity dialogs; hands on to MultiLaunchHelper's launchers.
 */
public class DialogLauncher
{
	private DialogLauncher()
	{
	}

	public static void launchUpgrade(Context context, UpgradeEnvelope data)
	{
		MultiLaunchHelper.launchUpgrade(context, data);
	}

	public static void launchPopup(Context context, String data, String id)
	{
		MultiLaunchHelper.launchPopup(context, data, id);
	}
}
