/*
 * Value holder pairing a reward currency and conversion with its signature.
 */
package com.teltelin.builder

data class RewardInfo(
    val currency: String,
    val conversion: Double,
    val signature: String
)
