/*
 * Supplies BaseActivityApiProxy with its activity-level implementation by building a
 * MultiLaunchActivityApiImpl for the given activity.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.util.Log;

import com.obbedex.services.activity.ActivityApiCallback;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;
import com.obbedex.shared.services.activity.MultiLaunchActivityApiImpl;

public class MultiLaunchActivityApiProxy extends BaseActivityApiProxy {
    private final String TAG = "MultiLaunchActivityApi_";


    public MultiLaunchActivityApiProxy(Activity activity, ActivityApiCallback activityCallback) {
        super(activity, activityCallback);
    }

    /**
     * Builds a new implementation on each call. If the constructor throws anything, including an
     * Error, it is printed and logged, and null is returned instead of the exception propagating
     * to the caller.
     */
    @Override
    public BaseActivityApiImpl createBaseActivityApiImpl(Activity activity) {
        BaseActivityApiImpl shareBaseActivityApiImpl;
        try {
            shareBaseActivityApiImpl = new MultiLaunchActivityApiImpl(activity);
            Log.w(TAG, "SharedMultiLaunchActivityApi: get shared MultiLaunchActivityApiImpl == "+ shareBaseActivityApiImpl);
        } catch (Throwable e) {
            e.printStackTrace();
            shareBaseActivityApiImpl = null;
            Log.w(TAG, "SharedMultiLaunchActivityApi: get shared MultiLaunchActivityApiImpl == null");
        }
        return shareBaseActivityApiImpl;
    }
}
