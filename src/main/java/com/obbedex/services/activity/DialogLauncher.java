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

	public static void launchData(Context context, UpgradeEnvelope data)
	{
		MultiLaunchHelper.launchData(context, data);
	}

	public static void launchIdData(Context context, String data, String id)
	{
		MultiLaunchHelper.launchIdData(context, data, id);
	}
}
