package com.teltelin.internal

/**
 * A cache entry pairing a placement id with its [RewardedAdUnit].
 *
 * @constructor create an instance.
 * @property id the placement id.
 * @property adUnit the corresponding [RewardedAdUnit].
 */
internal data class RewardedPlacement(
    val id: String,
    val adUnit: RewardedAdUnit
) : CacheEntry {
    /**@see [CacheEntry.key] */
    override val key: String
        get() = id
    /**
     * Exposes the ad unit under the placement id key, so cache lookups by placement id return this
     * unit.
     */
    override val value: AdSource
        get() = adUnit
}
