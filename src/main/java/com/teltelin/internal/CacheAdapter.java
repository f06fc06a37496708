/*
 * Exposes a Cache as a SessionStore by passing each call unchanged to the wrapped cache. Locking,
 * ordering and the result for a missing key therefore all come from that Cache.
 */
package com.teltelin.internal;

import java.util.List;

public final class CacheAdapter implements SessionStore {
    public final Cache cache;

    public CacheAdapter(Cache cache) {
        this.cache = cache;
    }

    @Override
    public final void put(CacheEntry cacheEntry) {
        this.cache.put(cacheEntry);
    }

    @Override
    public final Result<CacheEntry> get(String str) {
        return this.cache.get(str);
    }

    @Override
    public final void clear() {
        this.cache.clear();
    }

    @Override
    public final void remove(String str) {
        this.cache.remove(str);
    }

    @Override
    public final Result<List<CacheEntry>> getAll() {
        // The Cache returns a raw Result.Success, which is returned as the list result without
        // checking what it holds.
        return this.cache.getAll();
    }
}
