/*
 * Holds a terms-acceptance answer; toJson writes every field but version as a quoted string, for
 * example "hasaccepted": "true".
 */
package com.teltelin.internal

data class TermsAcceptanceRequest(
    val version: Int,
    val language: String?,
    val host: String,
    val hasAcceptedTerms: Boolean,
    val sdkVersion: Int
) {

    fun toJson(): String {
        // A null language gives an empty placeholder, so the JSON then has no language key.
        val languagePlaceholder = language?.let { "\"language\": \"$it\"," } ?: ""
        return """
            { 
            $languagePlaceholder
            "host": "$host",
            "hasaccepted": "$hasAcceptedTerms",
            "sdk_ver": "$sdkVersion"
            }
        """.trimIndent()
    }

    override fun toString(): String =
        "DeviceInfo(version=$version, language=$language, host=$host, hasAcceptedTerms=$hasAcceptedTerms, sdkVersion=$sdkVersion)"

}
