/*
 * Defines the closed set of events an ad can emit. Most variants carry no data; Error wraps an
 * underlying Result.Error and Reward carries the TeltelinReward. Every variant is Serializable
 * through the sealed interface.
 */
package com.teltelin.internal

import com.teltelin.listener.TeltelinReward

import java.io.Serializable

/**
 * Events that can be emitted by an ad.
 */
internal sealed interface AdEvent : Serializable {
    data object Present : AdEvent
    data object Invalidate : AdEvent
    data object Start : AdEvent
    data class Error internal constructor(val underlying: Result.Error) : AdEvent
    data class Reward internal constructor(
        val reward: TeltelinReward,
    ) : AdEvent
    data object Click : AdEvent
    data object Close : AdEvent
    data object Complete : AdEvent
    data object UserReject : AdEvent
    data object UserNotEligible : AdEvent
}
