package com.teltelin.internal

/**
 * Wraps a RewardedInfoSource so that it can be supplied as an AdSource.
 */
internal data class RewardedAdUnit(val adModel: RewardedInfoSource) : AdSource {

    override fun getAdSource(): RewardedInfoSource = adModel
}
