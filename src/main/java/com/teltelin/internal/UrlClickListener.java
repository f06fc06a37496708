/*
 * Observer that opens each non-null string value as a url through BrowserLauncher, using the host
 * video view's context; null values are ignored.
 */
package com.teltelin.internal;

public final class UrlClickListener implements ObservableValue.Listener {
    public final VideoAdView host;

    public UrlClickListener(VideoAdView host) {
        this.host = host;
    }

    @Override
    public void onValueChanged(Object value) {
        String uri = (String) value;
        if (uri != null) {
            BrowserLauncher.INSTANCE.openUrl(this.host.getContext(), uri);
        }
    }
}
