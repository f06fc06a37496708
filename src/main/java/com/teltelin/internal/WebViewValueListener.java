/*
 * Connects page-state changes to a VideoWebView: each non-null value is cast to Resource and
 * loaded through setJsInterface, and null values are ignored.
 */
package com.teltelin.internal;

public final class WebViewValueListener implements ObservableValue.Listener {
    public final VideoWebView webView;

    public WebViewValueListener(VideoWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onValueChanged(Object value) {
        Resource it = (Resource) value;
        if (it != null) {
            this.webView.setJsInterface(it);
        }
    }
}
