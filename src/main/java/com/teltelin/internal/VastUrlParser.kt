package com.teltelin.internal

internal object VastUrlParser : ResourceLookup<TrackingEvent> {
    override fun hasResource(url: String) = url.contains("vast://")

    override fun findResource(url: String): TrackingEvent? {
        // The path before "?" is the event name and the rest is the query.
        val urlParts = url.replaceFirst("vast://", "")
            .split("?")
        return TrackingEvent.TrackingEventFactory.fromName(
            urlParts.first(), urlParts.getOrNull(1)?.let {
                it.split("&")
                    .associate {
                        // Each pair must hold exactly one "="; a pair with no "=" throws, and for
                        // extra "=" signs only the first two parts are kept. Duplicate keys keep
                        // the last value.
                        val (key: String, value: String) = it.split("=")
                        key to value
                    }
            }
        )
    }
}
