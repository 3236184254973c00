/*
 * Eagerly created singleton list of live page delegates, with all list access synchronized on the
 * instance. Lookups walk the list from newest to oldest comparing hash codes, so two activities
 * with the same hash code resolve to whichever delegate registered last. getLaunchHandler narrows
 * the lookup to one delegate type.
 */
package com.obbedex.services.activity;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Finds the delegate that drives a given activity. Delegates register in onCreate and unregister
 * in onDestroy; a delegate is matched by the hash code of the activity it was built for.
 */
public class ActivityRegistry
{
	private static final ActivityRegistry instance = new ActivityRegistry();

	private final ArrayList<BaseActivityDelegate> delegates = new ArrayList<>();

	private ActivityRegistry()
	{
	}

	public static ActivityRegistry getInstance()
	{
		return instance;
	}

	/**
	 * Registering the same delegate twice keeps one entry.
	 */
	public synchronized void register(BaseActivityDelegate delegate)
	{
		// A null delegate is ignored; contains keeps a single entry per delegate.
		if (delegate != null && !delegates.contains(delegate))
		{
			delegates.add(delegate);
		}
	}

	/**
	 * Unregistering an unknown or already removed delegate does nothing.
	 */
	public synchronized void unregister(BaseActivityDelegate delegate)
	{
		delegates.remove(delegate);
	}

	/**
	 * Returns null for a null activity or one that no registered delegate drives. The most
	 * recently registered match wins.
	 */
	public synchronized BaseActivityDelegate getActivityApi(Activity activity)
	{
		if (activity == null)
		{
			return null;
		}
		int hash = activity.hashCode();
		// With delegates A then B both matching the hash, the backward walk returns B.
		for (int i = delegates.size() - 1; i >= 0; i--)
		{
			BaseActivityDelegate delegate = delegates.get(i);
			if (delegate.getBaseActivityHashCode() == hash)
			{
				return delegate;
			}
		}
		return null;
	}

	/**
	 * The delegate of the activity if it is a LaunchHandler, else null.
	 */
	public LaunchHandler getLaunchHandler(Activity activity)
	{
		// Not synchronized itself; the lookup it calls is.
		BaseActivityDelegate delegate = getActivityApi(activity);
		if (delegate instanceof LaunchHandler)
		{
			return (LaunchHandler) delegate;
		}
		return null;
	}
}
