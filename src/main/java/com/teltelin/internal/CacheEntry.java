package com.teltelin.internal;

/**
 * A cached ad source keyed by placement.
 */
public interface CacheEntry {
    String getKey();

    AdSource getValue();
}
