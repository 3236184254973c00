/*
 * An H5Fragment whose only addition is a factory that puts the page address into the arguments
 * under the key "url".
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A web page opened for a result (MultiLaunchActivity type 5). It behaves as H5Fragment: close,
 * or back with no history left, finishes the activity, which returns the result to the caller.
 */
public class WebResultFragment extends H5Fragment {

    public static Fragment newInstance(String url) {
        Fragment fragment = new WebResultFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        // The arguments are set before the fragment is handed out, because Android allows this
        // only before the fragment is attached.
        fragment.setArguments(args);
        return fragment;
    }
}
