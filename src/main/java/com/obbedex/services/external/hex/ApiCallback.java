/*
 * Turns Callback results into UI-thread work for one Activity. onFinish and onException do nothing
 * when that activity is null or finishing; otherwise they post a Runnable to its UI thread. There,
 * a BaseResponse with code 0 goes to handleResult, and a non-zero code shows the response message
 * through showError. A result that is not a BaseResponse, or an exception, shows a generic
 * load-failure string instead. Subclasses override handleResult and, if needed, showError.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.ToastUtil;

public class ApiCallback<T> implements Callback<T> {
    private Activity activity;

    /**
     * Does nothing by default. An exception thrown here is logged, and no error is shown.
     */
    public void handleResult(T t) {
    }

    public void showError(String message) {
        ToastUtil.show(activity, message, 0);
    }

    public ApiCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinish(final T t) {
        // Read once; the Runnable uses this local for getString.
        Activity activity = this.activity;
        if(activity != null && !activity.isFinishing()) {
            this.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    String message;
                    Object value = t;
                    // A null result fails instanceof and takes the generic-message branch.
                    if(value instanceof BaseResponse) {
                        BaseResponse baseResponse = (BaseResponse) value;
                        if(baseResponse.getCode() == 0) {
                            try {
                                handleResult(t);
                                return;
                            } catch(Exception e) {
                                ErrorLogger.log("TAG", "run: " + e.fillInStackTrace());
                                return;
                            }
                        }
                        message = baseResponse.getMsg();
                    } else {
                        message = activity.getString(ResourceHelper.getResourceId("string",
                                "mumu_sdk_user_center_webview_load_fail_tips"));
                    }
                    showError(message);
                }
            });
        }
    }

    @Override
    public final void onException(final Exception exception) {
        Activity activity = this.activity;
        if(activity != null && !activity.isFinishing()) {
            this.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    ErrorLogger.log(exception);
                    showError(activity.getString(ResourceHelper.getResourceId("string",
                            "mumu_sdk_user_center_webview_load_fail_tips")));
                }
            });
        }
    }
}
