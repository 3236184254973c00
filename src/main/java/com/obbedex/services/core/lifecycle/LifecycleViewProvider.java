/*
 * Base for SDK pages that run either inside an SDK activity or stacked by LifecycleViewStack. The
 * stack field, set by LifecycleViewStack.show and cleared by its detach, decides which way dismiss
 * and closeAll go.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Intent;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.GeneralLifecycleFragment;

/**
 * A page that handles back itself and starts activities for results. In fragment mode it is a
 * screen of an SDK activity; in lifecycle mode a LifecycleViewStack has put it over the game's
 * activity.
 */
public abstract class LifecycleViewProvider extends GeneralLifecycleFragment
        implements FragmentBackHandler, ILifecycleStartActivity {

    /**
     * Non-null from the moment show accepts the page until the stack detaches it.
     */
    private LifecycleViewStack stack;

    void setStack(LifecycleViewStack stack) {
        this.stack = stack;
    }

    /**
     * True only while a LifecycleViewStack hosts the page.
     */
    public boolean isInLifecycleMode() {
        return stack != null;
    }

    /**
     * Called by the stack when another page covers this one (false) or uncovers it (true).
     */
    public void onUserVisibilityChanged(boolean visible) {
    }

    /**
     * In lifecycle mode the page leaves the stack; otherwise the host activity finishes.
     */
    @Override
    public void dismiss() {
        // Read into a local once, so the null check and the call see the same stack.
        LifecycleViewStack current = stack;
        if (current != null) {
            // remove clears this page's stack field through detach, so afterwards the page reports
            // non-lifecycle mode.
            current.remove(this);
        } else {
            super.dismiss();
        }
    }

    /**
     * In lifecycle mode every stacked page leaves; otherwise the host activity finishes.
     */
    public void closeAll() {
        LifecycleViewStack current = stack;
        if (current != null) {
            current.closeAll();
        } else {
            close();
        }
    }

    @Override
    public void startActivityFromFragment(Intent intent, int requestCode) {
        // Goes through the fragment's own startActivityForResult, so the result is delivered back
        // to this fragment.
        startActivityForResult(intent, requestCode);
    }
}
