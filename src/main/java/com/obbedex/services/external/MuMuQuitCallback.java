/*
 * Implemented by the game. onQuit calls onConfirm when the quit was confirmed and onCancel
 * otherwise.
 */
package com.obbedex.services.external;

public interface MuMuQuitCallback {
    void onConfirm();

    void onCancel();
}
