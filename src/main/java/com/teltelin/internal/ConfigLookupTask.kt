package com.teltelin.internal

/**
 * Defers building the privacy text layout until invoked.
 */
class ConfigLookupTask(private val config: NativeAdViewHolder) : () -> Any? {

    override fun invoke() = config.createPrivacyTextLayout()
}
