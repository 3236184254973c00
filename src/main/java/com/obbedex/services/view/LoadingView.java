/*
 * An ImageView that gets the spinner drawable when it is built and spins it through show and hide.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obbedex.services.activity.ResourceHelper;

/**
 * A spinner: the mumu_sdk_loading_spinner ring turned by the mumu_sdk_rotate animation while
 * shown.
 */
public class LoadingView extends ImageView {

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // An image set through XML attributes wins; the default drawable only fills an empty view,
        // and a missing resource (id 0) leaves the view empty.
        if (getDrawable() == null) {
            int drawableId = ResourceHelper.getResourceId("drawable", "mumu_sdk_loading_spinner");
            if (drawableId != 0) {
                setImageResource(drawableId);
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        int animId = ResourceHelper.getResourceId("anim", "mumu_sdk_rotate");
        if (animId != 0) {
            // Each call loads and starts a fresh animation, which replaces any animation already
            // running.
            startAnimation(AnimationUtils.loadAnimation(getContext(), animId));
        }
    }

    public void hide() {
        // Stops the rotation that show started, then hides the view; a later show starts a new
        // rotation.
        clearAnimation();
        setVisibility(GONE);
    }
}
