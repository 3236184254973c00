/*
 * One handler is made with each activity instance, so its state lives only as long as that
 * instance; back presses use the handler's own handleBack.
 */
package com.obbedex.services.activity;

/**
 * Hosts the login, pay, user-center, exit, settings, message and privacy screens. Every
 * lifecycle call goes to its LaunchHandler.
 */
public class LaunchActivity extends DelegateActivity
{
	private final LaunchHandler api = new LaunchHandler(this);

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
