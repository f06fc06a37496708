package com.teltelin.internal;

/**
 * Exposes the SurveyWebView that a view holds, through one getter.
 */
public interface WebViewProvider {

    SurveyWebView getWebView();
}
