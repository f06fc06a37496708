/*
 * Listener contract for survey loaded, closed and web view error events.
 */
package com.teltelin.internal;

public interface SurveyEventListener {
    void onLoaded();

    void onClosed();

    void onError(Result.Error.WebViewReceivedError error);
}
