/*
 * Fetches the bytes at a URL path and returns them, or an error, as a Result.
 */
package com.teltelin.internal;

public interface ResourceLoader {
    Result<byte[]> load(String urlPath);
}
