/*
 * In-memory Cache keyed by each entry's key. Every method is synchronized on the instance, so
 * calls from different threads take turns on one map.
 */
package com.teltelin.internal;

import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;

public final class MemoryCache implements Cache {
    /**
     * The map keeps insertion order, so getAll lists entries in the order their keys were first
     * put. Putting an existing key replaces the entry without moving it.
     */
    public final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>();

    @Override // com.teltelin.internal.Cache
    public final synchronized void put(CacheEntry cacheEntry) {
        this.entries.put(cacheEntry.getKey(), cacheEntry);
    }

    @Override // com.teltelin.internal.Cache
    public final synchronized Result<CacheEntry> get(String key) {
        CacheEntry cacheEntry;
        cacheEntry = this.entries.get(key);
        // A missing key gives PlacementNotFound carrying that key rather than a null result.
        return cacheEntry != null ? new Result.Success(cacheEntry) : new Result.Error.PlacementNotFound(key);
    }

    @Override // com.teltelin.internal.Cache
    public final synchronized void clear() {
        this.entries.clear();
    }

    @Override // com.teltelin.internal.Cache
    public final synchronized void remove(String s) {
        this.entries.remove(s);
    }

    @Override // com.teltelin.internal.Cache
    public final synchronized Result.Success getAll() {
        // The list is built from the values while the lock is held, in insertion order.
        return new Result.Success<>(CollectionsKt.toList(this.entries.values()));
    }
}
