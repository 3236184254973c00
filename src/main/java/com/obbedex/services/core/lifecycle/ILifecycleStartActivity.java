/*
 * Declares the one call through which a page asks its host to start an activity and wait for its
 * result.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Intent;

/**
 * Something that can start an activity for a result and receive that result.
 */
public interface ILifecycleStartActivity {
    void startActivityFromFragment(Intent intent, int requestCode);
}
