/*
 * Static set-up helpers. The no-argument initialize restores the event-report period stored by an
 * earlier run, and the activity form prepares resource lookup and UI scale for one page.
 * showOnlineTimeLimit starts the play-time upload. The period is held in a volatile static, so a
 * write on one thread is seen by readers on other threads.
 */
package com.obbedex.services.activity;

import android.app.Activity;

import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.ScreenTimeManager;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.UserManager;

/**
 * Set-up steps shared by the SDK entry and its pages.
 */
public class ActivityInitializer
{
	/**
	 * Period of event reporting in ms; 0 until the server config or the stored value sets it.
	 */
	private static volatile long eventReportInterval = 0L;

	private ActivityInitializer()
	{
	}

	/**
	 * Process-wide set-up at SDK init: takes the event-report period stored by an earlier run.
	 */
	public static void initialize()
	{
		try
		{
			// The stored value is keyed by app id. A value of 0 or less keeps the current period,
			// and any exception while reading is logged and ignored.
			long stored = MuMuPrefs.getEventReportInterval(UserManager.getAppId());
			if (stored > 0)
			{
				setEventReportInterval(stored);
			}
		} catch (Exception e)
		{
			ErrorLogger.logException(e);
		}
	}

	/**
	 * Per-page set-up: resource lookups and UI scale need the activity.
	 */
	public static void initialize(Activity activity)
	{
		// Both steps below need the activity, so a null one skips all per-page set-up.
		if (activity == null)
		{
			return;
		}
		ResourceHelper.init(activity);
		UiScale.initScale(activity);
	}

	/**
	 * The caller has marked a request as running; only the upload's callbacks clear that mark, so
	 * this always ends in uploadOnlineTime. Without needUpload no used time is sent, and the answer
	 * only refreshes the remaining time and the notice.
	 */
	public static void showOnlineTimeLimit(Activity activity, long onlineTime, boolean needUpload)
	{
		ErrorLogger.log("showOnlineTimeLimit", activity, onlineTime, needUpload);
		// With needUpload false, 0 is sent in place of the used time, e.g. onlineTime 300 becomes
		// 0.
		ScreenTimeManager.instance.uploadOnlineTime(needUpload ? onlineTime : 0L);
	}

	public static void setEventReportInterval(long interval)
	{
		eventReportInterval = interval;
	}
}
