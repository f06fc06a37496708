package com.teltelin.internal

/**
 * A tracking request.
 *
 * @property [url] the tracking URL.
 */
internal data class TrackingRequest(val url:String)
