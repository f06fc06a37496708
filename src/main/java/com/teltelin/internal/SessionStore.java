/*
 * Key-based store of CacheEntry values. getAll returns every entry as a list inside a Result.
 */
package com.teltelin.internal;

import java.util.List;

public interface SessionStore {
    void clear();

    Result<CacheEntry> get(String str);

    Result<List<CacheEntry>> getAll();

    void put(CacheEntry cacheEntry);

    void remove(String str);
}
