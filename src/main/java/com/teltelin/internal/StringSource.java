package com.teltelin.internal;

/**
 * Loads one string wrapped in a Result2.
 */
public interface StringSource {
    Result2<String> loadString();
}
