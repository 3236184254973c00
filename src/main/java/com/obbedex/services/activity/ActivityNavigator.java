/*
 * Process-wide registry of resumed SDK activities. onResume adds an activity once, onPause drops
 * it only when it is finishing, and every entry point first prunes references whose activity has
 * been collected. finishActivities gathers matches under the class lock and finishes them after
 * releasing it, so no activity code runs while the list is locked.
 */
package com.obbedex.services.activity;

import android.app.Activity;

import com.obbedex.services.external.hex.ErrorLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps weak references to the SDK activities that have been resumed, so that a logout or an
 * account switch can close the SDK screens of one kind that are still open.
 */
public class ActivityNavigator
{
	private static final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

	private ActivityNavigator()
	{
	}

	/**
	 * An activity stays tracked while it is paused, because an SDK screen below another one is
	 * still open.
	 */
	public static synchronized void onResume(Activity activity)
	{
		if (activity == null)
		{
			return;
		}
		// Pruning on every resume keeps collected entries from piling up.
		prune();
		for (WeakReference<Activity> ref : activities)
		{
			// Compared by identity, so one activity is tracked once however often it resumes.
			if (ref.get() == activity)
			{
				return;
			}
		}
		activities.add(new WeakReference<>(activity));
	}

	/**
	 * A finishing activity is dropped here; the others stay tracked.
	 */
	public static synchronized void onPause(Activity activity)
	{
		// isFinishing separates a page that is closing from one that is merely covered by another
		// page.
		if (activity != null && activity.isFinishing())
		{
			Iterator<WeakReference<Activity>> it = activities.iterator();
			while (it.hasNext())
			{
				if (it.next().get() == activity)
				{
					it.remove();
				}
			}
		}
		prune();
	}

	/**
	 * Finishes every tracked activity of the given class that is not already finishing.
	 */
	public static void finishActivities(String className)
	{
		ArrayList<Activity> toFinish = new ArrayList<>();
		synchronized (ActivityNavigator.class)
		{
			prune();
			for (WeakReference<Activity> ref : activities)
			{
				Activity activity = ref.get();
				// className must be the fully qualified name that getName returns, e.g.
				// "com.example.Foo" rather than "Foo". Activities already finishing are skipped,
				// so finish is not called on them again.
				if (activity != null && !activity.isFinishing()
						&& activity.getClass().getName().equals(className))
				{
					toFinish.add(activity);
				}
			}
		}
		for (Activity activity : toFinish)
		{
			ErrorLogger.log("ActivityNavigator finish", className);
			activity.finish();
		}
	}

	/**
	 * Must run with the class lock held; every caller here holds it.
	 */
	private static void prune()
	{
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext())
		{
			Activity activity = it.next().get();
			if (activity == null)
			{
				it.remove();
			}
		}
	}
}
