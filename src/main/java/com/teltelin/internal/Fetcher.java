/*
 * Contract that turns a TrackingRequest into a Result carrying bytes.
 */
package com.teltelin.internal;

public interface Fetcher {
    Result<byte[]> fetch(TrackingRequest request);
}
