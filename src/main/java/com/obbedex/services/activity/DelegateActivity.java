/*
 * Base of the SDK's pages. Each lifecycle override calls super first and then the delegate
 * returned by api(), so the delegate always sees the activity already in that state. api() is
 * called on every forward from onCreate on, so it must return the delegate by then. Back and
 * finish are offered to the delegate first, and fall back to handleBack and the real finish when
 * it returns false.
 */
package com.obbedex.services.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The SDK's host activities: every lifecycle call goes to the activity's delegate.
 */
public abstract class DelegateActivity extends FragmentActivity
{
	/** The delegate, created with the activity. */
	protected abstract ActivityApiCallback api();

	/** Back that no screen took. */
	protected abstract void handleBack();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Resource lookups return 0 until init, and the delegate sets its layout by name.
		ResourceHelper.init(this);
		super.onCreate(savedInstanceState);
		api().onCreate(savedInstanceState, this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		api().onNewIntent(intent, this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		api().onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		api().onResume(this);
	}

	@Override
	protected void onPause()
	{
		// Pause, stop and destroy also call super first, so the delegate runs on an activity that
		// is already paused, stopped or destroyed.
		super.onPause();
		api().onPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		api().onStop(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		api().onDestroy(this);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		api().onLowMemory(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		api().onSaveInstanceState(outState, this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		api().onRestoreInstanceState(savedInstanceState, this);
	}

	/**
	 * Not passed to super: the delegate hands the result, with the fragment bits masked off, to
	 * the current screen, and super would deliver a fragment's result a second time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		api().onActivityResult(requestCode, resultCode, data, this);
	}

	@Override
	public void onBackPressed()
	{
		// True from the delegate means a screen took the back press; false falls through to
		// handleBack.
		if (!api().onBackPressed(this))
		{
			handleBack();
		}
	}

	/**
	 * The delegate's first finish plays the exit animation and calls finish again when done; that
	 * second call returns false and really finishes.
	 */
	@Override
	public void finish()
	{
		if (!api().finish(this))
		{
			super.finish();
		}
	}
}
