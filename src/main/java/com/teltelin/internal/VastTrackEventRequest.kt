package com.teltelin.internal

/**
 * A VAST tracking event request.
 *
 * @param url The url to make a request to.
 */
internal data class VastTrackEventRequest(val url: String) : KeyProvider {
    /**
     * The URL itself is the key, so two requests for the same URL share one key.
     */
    override fun getKey(): String = url
}
