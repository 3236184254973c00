/*
 * Binds ActivityResultCallback to an activity so a MumuApiClient response is handled through that
 * parent's dispatch, with T limited to BaseResponse subclasses.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

/**
 * The callback most screens pass to MumuApiClient: ActivityResultCallback's code dispatch on the
 * activity's UI thread.
 */
public abstract class ResponseCallback<T extends BaseResponse> extends ActivityResultCallback<T> {

    public ResponseCallback(Activity activity) {
        super(activity);
    }
}
