package com.teltelin.internal

import android.view.View

/**
 * A [ValueSupplier] returning the privacy info layout of a [VideoAdView].
 *
 * @constructor create an instance.
 * @param target the [VideoAdView] to query.
 */
internal class ValueSupplierLambda(private val target: VideoAdView) : () -> View? {
    /**
     * May return null, which callers must handle when no privacy layout is available.
     */
    override fun invoke(): View? = target.createPrivacyInfoLayout()
}
