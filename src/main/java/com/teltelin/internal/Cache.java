package com.teltelin.internal;

/**
 * Placement-keyed store of cache entries.
 */
public interface Cache {
    Result2<CacheEntry> get(String str);

    Result2.Success getAll();

    void clear();

    void put(CacheEntry cacheEntry);

    void remove(String str);
}
