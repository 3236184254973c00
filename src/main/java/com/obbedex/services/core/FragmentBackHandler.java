package com.obbedex.services.core;

/**
 * A screen that handles the back key itself. The host's delegate asks the current screen first.
 */
public interface FragmentBackHandler {
    /**
     * @return true when the screen handled back, so the host does nothing more
     */
    boolean onBackPressed();
}
