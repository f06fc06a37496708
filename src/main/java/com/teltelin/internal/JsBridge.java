/*
 * Declares methods only, and each implementation supplies what they do. bind takes a
 * SurveyDelegate and release takes no argument. Two names are overloaded by argument count:
 * sentDataOfUserConsentToServer takes two or three strings, and setSurveyCompleted takes an
 * optional status.
 */
package com.teltelin.internal;

/**
 * The page's "Native" interface of a survey WebView, bound to the shown placement's delegate.
 */
public interface JsBridge {

    void bind(SurveyDelegate delegate);

    void release();

    void close();

    void closeAndNoShow();

    String getDeviceInfo();

    String getFromServer();

    void hideMediationViews();

    void noSurveyFound();

    void notifyVideoEnd();

    void openWeb();

    void openWebsite(String url);

    void openWebsiteInWebview(String url);

    void sendToServer(String key, String value, boolean ignored);

    void sentDataOfUserConsentToServer(String value, String key);

    void sentDataOfUserConsentToServer(String unused, String value, String key);

    void setSurveyCompleted(String status);

    void setSurveyCompleted();

    void showToastMsg(String message);

    void textFieldFocus();

    void textFieldUnFocus();

    void userNotEligible();

    void userRejectedSurvey();

    void webViewLoaded();
}
