package com.teltelin.internal

import android.view.View

/**
 * Creates the privacy info layout of a [VideoAdView].
 *
 * @constructor create an instance.
 * @param target the [VideoAdView] to query.
 */
internal class PrivacyInfoLayoutFactory(private val target: VideoAdView) : () -> View? {
    /**
     * May return null, which callers must handle when no privacy layout is available.
     */
    override fun invoke(): View? = target.createPrivacyInfoLayout()
}
