/*
 * Opens a URL as a full web page. It looks up the stack's attached activity, tries to stack a new
 * H5FullWebFragment there, and falls back to H5ActivityDelegate when stacking fails.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obbedex.services.activity.H5ActivityDelegate;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.H5FullWebFragment;

/**
 * Opens a web page over the game's activity.
 */
public class LaunchLifecycleView {

    private LaunchLifecycleView() {
    }

    /**
     * Stacks the page over the attached game activity; when that activity cannot host fragments,
     * the page opens in H5LaunchActivity instead.
     */
    public static void launch(String url) {
        LifecycleViewStack stack = MuMuApiImpl.getStack();
        Activity activity = stack.getActivity();
        // With no live activity (none attached, or already garbage-collected) nothing opens, not
        // even the fallback.
        if (activity == null) {
            ErrorLogger.warn("LaunchLifecycleView", "no attached activity, skip", url);
            return;
        }
        Fragment page = H5FullWebFragment.createWithUrl(url);
        // The fallback runs both when the fragment is not a LifecycleViewProvider and when show
        // refuses it, for example when the activity is not a FragmentActivity or is finishing.
        if (!(page instanceof LifecycleViewProvider) || !stack.show((LifecycleViewProvider) page)) {
            H5ActivityDelegate.launchUrl(activity, url);
        }
    }
}
