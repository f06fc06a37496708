/*
 * Exposes methods to page JavaScript through @JavascriptInterface and forwards most of them to a
 * bound SurveyDelegate, dropping them while none is bound. Before the first bind, a
 * SessionInfoSource fallback (the notifier given to the constructor) answers device-info and
 * server reads, stores sendToServer values, and receives the no-fill and page-loaded signals. bind
 * swaps the fallback for the delegate, and release only clears the delegate. A few bridge methods
 * have empty bodies.
 */
package com.teltelin.internal;

import android.webkit.JavascriptInterface;

public final class SurveyJsBridge implements JsBridge {

    /**
     * Set by bind and cleared by release. While it is null, the delegate-forwarding calls below do
     * nothing and the two getters fall through to the fallback.
     */
    public SurveyDelegate delegate;
    /**
     * Holds the constructor's notifier and is consulted only before the first bind, since bind
     * clears it.
     */
    public SessionInfoSource fallback;

    public SurveyJsBridge(ReceivedSurveyNotifier notifier) {
        this.fallback = notifier;
    }

    @Override
    public final void bind(SurveyDelegate delegate) {
        // Binding drops the fallback for good; release does not restore it, so fallback-only
        // calls (noSurveyFound, webViewLoaded) do nothing after the first bind.
        this.fallback = null;
        this.delegate = delegate;
    }

    @Override
    public final void release() {
        // Leaves fallback null, so after a release both getters return the empty string.
        this.delegate = null;
    }

    @Override
    @JavascriptInterface
    public void close() {
        // Reads the field once into a local so a concurrent release cannot null it between the
        // check and the call; JavaScript calls arrive off the main thread.
        AdController adController = delegate;
        if (adController != null) adController.destroy();
    }

    @Override
    @JavascriptInterface
    public void closeAndNoShow() {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.onCloseWithoutShow();
    }

    @Override
    @JavascriptInterface
    public String getDeviceInfo() {
        SurveyDelegate surveyDelegate = delegate;
        // Example: before bind, delegate is null, so the fallback's device info is returned. After
        // bind, the delegate's value is returned, or "" when the delegate returns null, because
        // fallback is null by then. After release, the result is "".
        String deviceInfo = surveyDelegate != null ? surveyDelegate.getDeviceInfo() : null;
        if (deviceInfo != null) return deviceInfo;

        SessionInfoSource src = fallback;
        return src != null ? src.getDeviceInfo() : "";
    }

    @Override
    @JavascriptInterface
    public String getFromServer() {
        SurveyDelegate surveyDelegate = delegate;
        String serverData = surveyDelegate != null ? surveyDelegate.getServerData() : null;
        if (serverData != null) return serverData;

        SessionInfoSource src = fallback;
        // The fallback answers with its session id rather than with server data.
        return src != null ? src.getSessionId() : "";
    }

    @Override
    @JavascriptInterface
    public void hideMediationViews() {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.hideMediationViews();
    }

    @Override
    @JavascriptInterface
    public void noSurveyFound() {
        SessionInfoSource src = fallback;
        // Reports no fill to the notifier as Result.Error.NoFill.
        if (src != null) src.setCallback(Result.Error.NoFill.INSTANCE);
    }

    @Override
    @JavascriptInterface
    public void notifyVideoEnd() {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.onVideoEnd();
    }

    @Override
    @JavascriptInterface
    public void openWeb() {
    }

    @Override
    @JavascriptInterface
    public void openWebsite(String url) {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.openWebsite(url);
    }

    @Override
    @JavascriptInterface
    public void openWebsiteInWebview(String url) {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.openWebView(url);
    }

    @Override
    @JavascriptInterface
    public void sendToServer(String key, String value, boolean ignored) {
        SurveyDelegate surveyDelegate = delegate;
        // Values go to the delegate when one is bound; otherwise they are stored on the fallback
        // via putValue. They are dropped when both are null.
        if (surveyDelegate != null) {
            surveyDelegate.sendToServer(key, value);
        } else {
            SessionInfoSource src = fallback;
            if (src != null) src.putValue(key, value);
        }
    }

    @Override
    @JavascriptInterface
    public void sentDataOfUserConsentToServer(String value, String key) {
    }

    @Override
    @JavascriptInterface
    public void sentDataOfUserConsentToServer(String unused, String value, String key) {
    }

    @Override
    @JavascriptInterface
    public void setSurveyCompleted(String status) {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.setSurveyCompleted(status);
    }

    @Override
    @JavascriptInterface
    public void showToastMsg(String message) {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.showToast(message);
    }

    @Override
    @JavascriptInterface
    public void textFieldFocus() {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.onTextFieldFocus();
    }

    @Override
    @JavascriptInterface
    public void textFieldUnFocus() {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.onTextFieldUnfocus();
    }

    @Override
    @JavascriptInterface
    public void userNotEligible() {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.onUserNotEligible();
    }

    @Override
    @JavascriptInterface
    public void userRejectedSurvey() {
        SurveyDelegate surveyDelegate = delegate;
        if (surveyDelegate != null) surveyDelegate.onUserRejectedSurvey();
    }

    @Override
    @JavascriptInterface
    public void webViewLoaded() {
        SessionInfoSource src = fallback;
        if (src != null) src.reset();
    }

    @Override
    @JavascriptInterface
    public void setSurveyCompleted() {
        SurveyDelegate surveyDelegate = delegate;
        // Overload for pages that call without a status; the delegate receives null.
        if (surveyDelegate != null) surveyDelegate.setSurveyCompleted(null);
    }
}
