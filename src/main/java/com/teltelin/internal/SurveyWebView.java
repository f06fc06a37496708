/*
 * Abstract WebView built on a MutableContextWrapper. SurveyView calls initialize with the delegate
 * and its chrome and view clients when onFailed runs, and calls clearState from onShown.
 */
package com.teltelin.internal;

import android.content.MutableContextWrapper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

public abstract class SurveyWebView extends WebView {

    public SurveyWebView(@NonNull MutableContextWrapper context) {
        super(context);
    }

    public abstract void initialize(@NonNull AdController delegate, @NonNull WebChromeClient chromeClient, @NonNull WebViewClient viewConfig);

    public abstract void setJsInterface(@NonNull Resource jsInterface);

    public abstract void clearState();

}
