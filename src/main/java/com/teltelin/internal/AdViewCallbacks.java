/*
 * Callbacks an ad view raises when shown, failed, clicked or closed.
 */
package com.teltelin.internal;

public interface AdViewCallbacks {

    void onShown();

    void onFailed();

    void onClicked();

    void onClosed();

}
