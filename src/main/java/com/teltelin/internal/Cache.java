/*
 * Key-based store of CacheEntry values, with lookup, bulk listing, put, remove and clear.
 */
package com.teltelin.internal;

public interface Cache {
    Result<CacheEntry> get(String str);

    Result.Success getAll();

    void clear();

    void put(CacheEntry cacheEntry);

    void remove(String str);
}
