/*
 * Provides a factory that builds a LifecycleViewProvider by reflection and returns it as a plain
 * Fragment with its arguments already set.
 */
package com.obbedex.services.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.external.hex.ErrorLogger;

/**
 * Base of the pages that can be shown either as a screen of an SDK activity (fragment mode) or
 * stacked over the game's activity (lifecycle mode).
 */
public abstract class GeneralLifecycleFragment extends BaseFragment {

    /**
     * Builds the page in fragment mode with the given arguments; null if it cannot be built.
     */
    public static Fragment newInstance(Class<? extends LifecycleViewProvider> cls, Bundle args) {
        try {
            // Needs an accessible no-arg constructor; an abstract class or a constructor that
            // throws an Exception lands in the catch and gives null, so callers must check.
            LifecycleViewProvider provider = cls.newInstance();
            provider.setArguments(args);
            return provider;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
