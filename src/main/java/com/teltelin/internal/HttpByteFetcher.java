/*
 * Implements Fetcher by sending a GET for the request's URL through the held HttpClient, passing
 * null for both remaining arguments, and returns the client's byte Result unchanged.
 */
package com.teltelin.internal;

import androidx.annotation.NonNull;

/**
 * Fetches raw bytes using HttpUrlConnectionClient
 */
public final class HttpByteFetcher implements Fetcher {

    public final HttpClient httpClient;

    public HttpByteFetcher(HttpUrlConnectionClient httpClient) {
        this.httpClient = httpClient;
    }

    @NonNull
    @Override
    public final Result<byte[]> fetch(@NonNull TrackingRequest request) {
        return httpClient.sendRequest(request.getUrl(), HttpClient.Method.GET, null, null);
    }
}
