/*
 * Tracking request keyed by its URL, so identical URLs share a key.
 */
package com.teltelin.internal

data class WebTrackRequest(val url: String) : KeyProvider {
    override fun getKey(): String {
        return url
    }
}
