/*
 * Base of the SDK page delegates: DelegateActivity forwards each lifecycle call here, and a
 * delegate overrides only the calls it needs. ActivityRegistry finds the delegate for an activity
 * by comparing this stored hash code with the activity's.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle calls of a host activity. The host forwards each call with itself as the
 * last argument; the default bodies do nothing, and finish returns false so the host finishes
 * itself.
 */
public abstract class ActivityApiCallback
{
	/**
	 * Only the hash code is kept, so the callback holds no reference to the activity.
	 */
	private final int baseActivityHashCode;

	public ActivityApiCallback(Activity activity)
	{
		// A null activity is stored as hash code 0.
		this.baseActivityHashCode = activity != null ? activity.hashCode() : 0;
	}

	public int getBaseActivityHashCode()
	{
		return baseActivityHashCode;
	}

	public boolean finish(Activity activity)
	{
		return false;
	}

	/**
	 * Returning false lets DelegateActivity fall through to its handleBack.
	 */
	public boolean onBackPressed(Activity activity)
	{
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{
	}

	public void onNewIntent(Intent intent, Activity activity)
	{
	}

	public void onCreate(Bundle savedInstanceState, Activity activity)
	{
	}

	public void onSaveInstanceState(Bundle outState, Activity activity)
	{
	}

	public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity)
	{
	}

	public void onStart(Activity activity)
	{
	}

	public void onResume(Activity activity)
	{
	}

	public void onPause(Activity activity)
	{
	}

	public void onStop(Activity activity)
	{
	}

	public void onDestroy(Activity activity)
	{
	}

	public void onLowMemory(Activity activity)
	{
	}
}
