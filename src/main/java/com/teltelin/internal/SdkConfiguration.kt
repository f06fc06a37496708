package com.teltelin.internal

import com.teltelin.builder.Platform
import com.teltelin.builder.UserProperties

/**
 * Resolved transport configuration; host, ip and additional params are set
 * by the public constructor.
 */
internal data class SdkConfiguration private constructor(
    val apiKey: String,
    val testMode: Boolean,
    val userId: String?,
    val platform: Platform,
    val userProperties: UserProperties?,
    val host: String,
    val ip: String?,
    val additionalParams: Map<String, String>?,
    val advertisingOptOut: Boolean,
) {
    /**
     * Public entry point: host is the API address (system property teltelin.host, else the fixed one), while ip and additionalParams are
     * always null, so callers cannot override them.
     */
    constructor(
        apiKey: String,
        testMode: Boolean,
        userId: String?,
        platform: Platform,
        userProperties: UserProperties?,
        advertisingOptOut: Boolean,
    ) : this(
        apiKey,
        testMode,
        userId,
        platform,
        userProperties,
        System.getProperty("teltelin.host", "https://api.survey-sdk.example"),
        null,
        null,
        advertisingOptOut,
    )
}
