/*
 * The helper is created first because the proxy receives it as its local fallback; both are made
 * with each activity instance and kept for its whole life.
 */
package com.obbedex.services.activity;

import com.obbedex.services.bridge.MultiLaunchActivityApiProxy;

/**
 * Hosts the dialog-like pages chosen by the "type" extra (web page, web verify, popup, upgrade,
 * warning, web result). Lifecycle calls go through MultiLaunchActivityApiProxy, which uses the
 * device's shared implementation when present and this activity's MultiLaunchHelper otherwise.
 */
public class MultiLaunchActivity extends DelegateActivity
{
	private final MultiLaunchHelper helper = new MultiLaunchHelper(this);
	private final ActivityApiCallback api = new MultiLaunchActivityApiProxy(this, helper);

	@Override
	protected ActivityApiCallback api()
	{
		return api;
	}

	@Override
	protected void handleBack()
	{
		// Back goes straight to the local helper rather than through the proxy, so it runs locally
		// even while the shared library is enabled.
		helper.handleBack(this);
	}
}
