package com.teltelin.internal;

/**
 * Loads one string wrapped in an ApiResult.
 */
public interface StringSource {
    ApiResult<String> loadString();
}
