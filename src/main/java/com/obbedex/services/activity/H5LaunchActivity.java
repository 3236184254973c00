/*
 * One delegate is made with each activity instance, so its state lives only as long as that
 * instance; back presses use the delegate's own handleBack.
 */
package com.obbedex.services.activity;

/**
 * Hosts the full-screen web pages (a URL, or the web user center by action). Every lifecycle
 * call goes to its H5ActivityDelegate.
 */
public class H5LaunchActivity extends DelegateActivity
{
	private final H5ActivityDelegate api = new H5ActivityDelegate(this);

	@Override
	protected ActivityApiCallback api()
	{
		return api;
	}

	@Override
	protected void handleBack()
	{
		api.handleBack(this);
	}
}
