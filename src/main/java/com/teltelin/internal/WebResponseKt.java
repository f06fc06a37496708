/*
 * Formats a non-null WebResourceResponse as text with its status code, reason phrase and header
 * map, for use in error descriptions.
 */
package com.teltelin.internal;

import android.webkit.WebResourceResponse;

public final class WebResponseKt {
    public static final String describeResponse(WebResourceResponse response) {
        return "reason: " + response.getStatusCode() + ", reason: " + response.getReasonPhrase() + ", headers: "
                + response.getResponseHeaders();
    }
}
