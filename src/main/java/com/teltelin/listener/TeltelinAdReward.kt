/*
 * Immutable reward value: points, currency and placement id, exposed through TeltelinReward.
 */
package com.teltelin.listener

public data class TeltelinAdReward(
    override val points: Int,
    override val currency: String,
    override val placementId: String
) : TeltelinReward
