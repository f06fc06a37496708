/*
 * Rewarded VAST video source that exposes no stored items and reports its reward as a video
 * reward.
 */
package com.teltelin.internal

import com.teltelin.listener.TeltelinRewardedAdInfo
import com.teltelin.listener.TeltelinRewardedAdType
import com.teltelin.listener.TeltelinRewardedInfo

data class VastVideoRewardedAd(
    val deviceId: String,
    val content: String,
    val rewardValue: Int,
    val rewardName: String,
    val vastAttributes: VastAttributes,
    val expiration: Long = 0,
    val privacyPageUrl: String,
) : RewardedInfoSource {

    override val placement: String get() = content
    /**
     * This is always empty, so this source never contributes stored payloads.
     */
    override val items: List<StoredPayload> get() = emptyList()

    /**
     * Skippability is derived from the skip offset: a null skipOffset gives false, and any
     * non-null value gives true.
     */
    override fun getRewardedInfo(placementId: String): TeltelinRewardedInfo =
        TeltelinRewardedAdInfo(
            rewardValue,
            rewardName,
            placementId,
            TeltelinRewardedAdType.VIDEO,
            vastAttributes.skipOffset != null
        )

}
