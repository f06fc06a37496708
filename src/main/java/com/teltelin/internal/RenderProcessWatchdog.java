/*
 * WebView renderer client that reports an unresponsive renderer to the SurveyEventListener by
 * calling its onLoaded. The responsive callback does nothing. WebViewRenderProcessClient requires
 * API level 29.
 */
package com.teltelin.internal;

import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

public final class RenderProcessWatchdog extends WebViewRenderProcessClient {
    public final SurveyEventListener webView;

    public RenderProcessWatchdog(SurveyEventListener surveyWebView) {
        this.webView = surveyWebView;
    }

    @Override
    public final void onRenderProcessUnresponsive(WebView webView, WebViewRenderProcess webViewRenderProcess) {
        this.webView.onLoaded();
    }

    @Override
    public final void onRenderProcessResponsive(WebView webView, WebViewRenderProcess webViewRenderProcess) {
    }
}
