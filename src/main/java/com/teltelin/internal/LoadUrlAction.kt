/*
 * Callback that, when invoked, loads the stored url into its web view.
 */
package com.teltelin.internal

import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class LoadUrlAction(val webView: SurveyWebViewImpl, val url: String) : Function0<Unit> {
    override fun invoke() {
        webView.loadUrl(url)
    }
}
