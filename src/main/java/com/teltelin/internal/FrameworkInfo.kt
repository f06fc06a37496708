package com.teltelin.internal

/**
 * Information about the hosting runtime.
 *
 * @constructor create an instance.
 * @param sdkName name of the SDK.
 * @param sdkVersion version as integer.
 * @param sdkVersionName version as human readable string.
 * @param flavour the distribution flavour of the SDK.
 */
internal data class FrameworkInfo(
    val sdkName: String = "teltelin-android",
    val sdkVersion: Int = 207,
    val sdkVersionName: String = "7.0.0-beta07",
    val flavour: String = "googleplay"
)
