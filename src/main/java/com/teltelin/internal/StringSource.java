package com.teltelin.internal;

/**
 * Loads one string wrapped in a Result.
 */
public interface StringSource {
    Result<String> loadString();
}
