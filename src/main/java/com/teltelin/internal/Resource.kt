/*
 * Models an ad resource as one of three sealed cases: a URL, a mediation URL or inline string
 * content.
 */
package com.teltelin.internal

sealed interface Resource {
    data class UrlResource(val url: String) : Resource

    data class MediationResource(
        val url: String
    ) : Resource

    data class StringResource(val content: String) : Resource
}
