/*
 * A narrow view of a page delegate for the screens it hosts: a screen can swap the shown fragment
 * or end the page with a pay result.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obbedex.services.external.hex.PayResultState;

/**
 * What a screen may ask of the delegate that hosts it. BaseActivityDelegate implements it.
 */
public interface BaseActivityApi
{
	void replaceFragment(Fragment fragment, Activity activity);

	void reportPayAndFinish(PayResultState payResult, Activity activity);
}
