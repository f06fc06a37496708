/*
 * Wraps VideoAdView.createPrivacyTextLayout for the given view as a no-argument function returning
 * its result.
 */
package com.teltelin.internal

class ConfigLookupTask(private val config: VideoAdView) : () -> Any? {

    override fun invoke() = VideoAdView.createPrivacyTextLayout(config)
}
