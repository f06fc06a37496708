/*
 * Supplies views by asking its VideoAdView owner for close buttons.
 */
package com.teltelin.internal

import android.view.View

class DelegatingSupplier(private val owner: VideoAdView) : () -> View {
    override fun invoke(): View {
        return owner.createCloseButton()
    }
}
