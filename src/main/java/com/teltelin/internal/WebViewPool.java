/*
 * Caches web views by placement id and lends them out: obtain hands one to a borrower context as a
 * requested type, release takes it back, and destroy discards a cached one.
 */
package com.teltelin.internal;

import android.content.Context;

import com.teltelin.internal.presentation.AdActivity;

public interface WebViewPool {

    void put(String placementId, SurveyWebView surveyWebView);

    boolean contains(String placementId);

    boolean destroy(String placementId);

    <T extends SurveyWebView> T obtain(Context borrower, String placementId,Class<T> type) throws WrongWebViewTypeException;

    boolean release(AdActivity borrower, SurveyWebView webView, String placementId);
}
