/*
 * WebChromeClient base that subclasses extend with session start and end hooks.
 */
package com.teltelin.internal;

import android.webkit.WebChromeClient;

public abstract class AbstractChromeClient extends WebChromeClient {
    public abstract void onSessionStart();

    public abstract void onSessionEnd();
}
