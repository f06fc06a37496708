package com.teltelin.internal

/**
 * Wraps an AdModel so that it can be supplied as an AdSource.
 */
internal data class RewardedAdUnit(val adModel: AdModel) : AdSource {

    override fun getAdSource(): AdModel = adModel
}
