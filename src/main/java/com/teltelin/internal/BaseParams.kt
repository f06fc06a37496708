/*
 * Request parameter bundle: optional fields default to null, encryption defaults to "no_encrypt",
 * and every other field must be supplied by the caller.
 */
package com.teltelin.internal

data class BaseParams(
    val apiKey: String,
    val deviceId: String,
    val surveyId: String? = null,
    val requestUuid: String? = null,
    val sdkVersion: Int,
    val debug: Boolean,
    val timestamp: String,
    val clickId: String? = null,
    val encryption: String = "no_encrypt",
    val optOut: Boolean,
    val ip: String? = null,
    val host: String,
    val identifierType: IdentifierType
)
