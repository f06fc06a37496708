package com.teltelin.internal

import java.util.ArrayList

/**
 * Every operation is keyed by the payload's cachePath, so payloads sharing a path share one file.
 */
internal class FileCacheStore(private val cache: FileStorage) : AssetRepository {
    override fun saveBytes(o: StoredPayload, bs: ByteArray): Result<Unit> {
        // Discards the write's success value, keeping only success or failure.
        return cache.writeBytes(o.cachePath, bs).map { }
    }

    override fun exists(o: StoredPayload): Boolean {
        return cache.exists(o.cachePath)
    }

    override fun loadBytes(o: StoredPayload): Result<ByteArray> {
        return cache.readBytes(o.cachePath)
    }

    override fun syncAll(list: ArrayList<StoredPayload>): Result<*> {
        // Keeps the files at the paths of the given payloads and deletes every other cached file.
        return cache.deleteFiles(ArrayList(list.map { it.cachePath }))
    }
}
