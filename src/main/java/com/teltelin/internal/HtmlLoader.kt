package com.teltelin.internal

/**
 * Loads HTML content into the SDK's own WebView, using the SDK's cache directory as the base URL.
 *
 * @param webView The web ad view.
 * @param html The HTML content to load.
 */
class HtmlLoader internal constructor(
    private val webView: SurveyWebView,
    private val html: String,
) : () -> Unit {
    override fun invoke() {
        // The trailing slash makes relative asset paths in the HTML resolve inside the teltelin
        // folder of the cache directory.
        val baseUrl = "file://${webView.context.cacheDir.path}/teltelin/"

        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
    }
}
