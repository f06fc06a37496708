/*
 * Immutable rewarded-ad offer: reward, placement, ad type and skippability, exposed through
 * TeltelinRewardedInfo.
 */
package com.teltelin.listener

public data class TeltelinRewardedAdInfo(
    override val points: Int,
    override val currency: String,
    override val placement: String,
    public val type: TeltelinRewardedAdType,
    public val skippable: Boolean
): TeltelinRewardedInfo
