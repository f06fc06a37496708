/*
 * Builds a one-line log string from a WebView request's method, URL and headers. For example, a
 * GET with one header gives "request: GET <url>, headers: {Accept=text/html}", with the headers
 * printed by Map.toString.
 */
package com.teltelin.internal;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

public final class WebRequestFormatter {
    public static final String format(WebResourceRequest webResourceRequest) {
        String method = webResourceRequest.getMethod();
        Uri url = webResourceRequest.getUrl();
        Map<String, String> requestHeaders = webResourceRequest.getRequestHeaders();
        return "request: " + method + " " + url + ", headers: " + requestHeaders;
    }
}
