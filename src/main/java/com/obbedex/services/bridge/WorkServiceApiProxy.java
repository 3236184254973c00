/*
 * Supplies BaseServiceApiProxy with its service-level implementation by building a
 * WorkServiceApiImpl for the given service.
 */
package com.obbedex.services.bridge;

import android.app.Service;
import android.util.Log;

import com.obbedex.services.activity.ServiceDelegate;
import com.obbedex.shared.services.activity.BaseServiceApiImpl;
import com.obbedex.shared.services.activity.WorkServiceApiImpl;

public class WorkServiceApiProxy extends BaseServiceApiProxy{
    private static final String TAG = "WorkServiceApiProxy";

    public WorkServiceApiProxy(Service service, ServiceDelegate serviceDelegate) {
        super(service, serviceDelegate);
    }

    /**
     * Builds a new implementation on each call. If the constructor throws anything, including an
     * Error, it is printed and logged, and null is returned instead of the exception propagating
     * to the caller.
     */
    @Override
    public BaseServiceApiImpl createBaseServiceApiImpl(Service service) {
        BaseServiceApiImpl shareBaseServiceApiImpl;
        try {
            shareBaseServiceApiImpl = new WorkServiceApiImpl(service);
            Log.w(TAG, "SharedWorkServiceApi: get shared WorkServiceApiImpl == "+shareBaseServiceApiImpl);
        } catch (Throwable e) {
            e.printStackTrace();
            shareBaseServiceApiImpl = null;
            Log.w(TAG, "SharedWorkServiceApi: get shared WorkServiceApiImpl == null");
        }
        return shareBaseServiceApiImpl;
    }
}
