/*
 * Holds video ad attributes; companions and skipOffset may be null, and tracking events are string
 * pairs.
 */
package com.teltelin.internal

data class VastAttributes(
    val id: String,
    val companions: List<VastCompanion>?,
    val skipOffset: Int?,
    val allTrackingEvents: List<Pair<String, String>>,
    val videoOrientation: ScreenOrientation
)
