/*
 * Pairs a string key with an OfferwallAdUnit as a CacheEntry; toString labels the key id.
 */
package com.teltelin.internal

internal data class OfferwallPlacement(
    override val key: String,
    override val value: OfferwallAdUnit,
) : CacheEntry {
    override fun toString(): String = "OfferwallPlacement(id=$key, adUnit=$value)"
}
