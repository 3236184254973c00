/*
 * Keeps a weak reference to one host activity, an ordered list of pages added to that activity's
 * content view, and one cached WebView. show pushes a page and tells the previous top it is
 * covered. remove and closeAll pop pages, and remove tells the new top it is visible again.
 * attachActivity, detachActivity and destroy tear the stack down when the host changes or goes
 * away. Pages borrow the WebView through acquireWebView.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.WebViewManager;
import com.obbedex.services.view.webview.WebViewEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Stacks LifecycleViewProviders over the game's activity (the one attached on login), and keeps
 * one WebView that those pages reuse.
 */
public class LifecycleViewStack {

    /**
     * Weak, so the stack does not keep the game activity alive. getActivity yields null once the
     * activity is collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Ordered bottom to top. The last element is the visible page.
     */
    private final ArrayList<LifecycleViewProvider> pages = new ArrayList<>();
    /**
     * Null until first acquired, and again after removeWebViewCache.
     */
    private WebViewEx cachedWebView;

    public void attachActivity(Activity activity) {
        Activity current = getActivity();
        // Switching to a different activity closes the old pages first, since their fragments
        // belong to the old activity. Re-attaching the same activity keeps them.
        if (current != null && current != activity) {
            closeAll();
        }
        // Attaching null still closes any pages, because null differs from the current activity.
        // Unlike detachActivity, it keeps the cached WebView.
        activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /**
     * Only the attached activity detaches; its pages leave and the cached WebView is dropped.
     */
    public void detachActivity(Activity activity) {
        // A late detach from an activity that has already been replaced is ignored, so it cannot
        // close the new activity's pages.
        if (activity == null || activity != getActivity()) {
            return;
        }
        closeAll();
        removeWebViewCache();
        activityRef = null;
    }

    /**
     * Same teardown as detachActivity, but without checking which activity is attached.
     */
    public void destroy() {
        closeAll();
        removeWebViewCache();
        activityRef = null;
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Puts the page over the attached activity's content. Needs a FragmentActivity; returns false
     * when there is none.
     */
    public boolean show(LifecycleViewProvider page) {
        Activity activity = getActivity();
        // Refused pages never get a stack, so they stay in non-lifecycle mode.
        if (page == null || !(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return false;
        }
        // Set before the fragment is added, so the page already reports lifecycle mode when its
        // own lifecycle callbacks run.
        page.setStack(this);
        if (!pages.isEmpty()) {
            pages.get(pages.size() - 1).onUserVisibilityChanged(false);
        }
        pages.add(page);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // commitAllowingStateLoss lets the page be added even after the activity has saved its
        // state. The cost is that the addition is not restored with that state.
        fm.beginTransaction().add(android.R.id.content, page).commitAllowingStateLoss();
        return true;
    }

    /**
     * Takes the page off the stack; the page below, if any, becomes visible again.
     */
    public void remove(LifecycleViewProvider page) {
        // Pages not in the list, including ones already removed, are ignored, so a second remove
        // of the same page does nothing.
        if (page == null || !pages.remove(page)) {
            return;
        }
        detach(page);
        // Only the new top is notified. Pages lower down keep their covered state.
        if (!pages.isEmpty()) {
            pages.get(pages.size() - 1).onUserVisibilityChanged(true);
        }
    }

    public void closeAll() {
        // Pops from the top down. No visibility callbacks are sent, since every page is leaving.
        while (!pages.isEmpty()) {
            detach(pages.remove(pages.size() - 1));
        }
    }

    private void detach(LifecycleViewProvider page) {
        // Uses the page's own fragment manager, which is null if the fragment was never attached.
        // Failures are logged so the loop in closeAll still finishes.
        try {
            FragmentManager fm = page.getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(page).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Cleared even when the removal transaction fails, so the page falls back to its
        // non-lifecycle behaviour.
        page.setStack(null);
    }

    /**
     * The pages reuse one WebView unless reuse is turned off. A page also gets a new one while the
     * reused one is still shown by another page.
     */
    public WebViewEx acquireWebView(Context context) {
        // For example, page A gets the cached view and attaches it. While that view has a parent,
        // page B gets a fresh, uncached view. Once A's view is detached, the next caller gets the
        // cached one again. Fresh views are not tracked or destroyed by this class.
        if (ClientFeatureFlags.isGameWebviewReuseDisabled()
                || (cachedWebView != null && cachedWebView.getParent() != null)) {
            return WebViewManager.getInstance().createWebView(context);
        }
        if (cachedWebView == null) {
            cachedWebView = WebViewManager.getInstance().createWebView(context);
        }
        return cachedWebView;
    }

    /**
     * Drops the reused WebView, so the next page gets a fresh one.
     */
    public void removeWebViewCache() {
        WebViewEx webView = cachedWebView;
        // The field is cleared before destroy runs, so a throwing destroy still leaves no cached
        // reference.
        cachedWebView = null;
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }
}
