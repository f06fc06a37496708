/*
 * Turns WebView callbacks into one Result for WebPageLoader.loadPage, which waits on the shared
 * latch. A navigation URL may carry a Vast tracking event, and load and HTTP errors become preload
 * errors. Every path writes result.element before counting down, so the released waiter sees that
 * value.
 */
package com.teltelin.internal

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class PageLoadClient(
    private val result: Ref.ObjectRef<Result<SurveyWebView>>,
    private val latch: CountDownLatch,
    private val owner: WebPageLoader
): WebViewClient() {

    /**
     * Returns true only when the URL is consumed as a Vast event, which stops that navigation;
     * other URLs load normally and leave the latch untouched.
     */
    private fun handleUrl(view: WebView?, url: String): Boolean {
        return when(view) {
            is SurveyWebView -> {
                /**
                 * Only URLs that may carry a Vast resource are intercepted
                 */
                if (VastUrlParser.hasResource(url)) {
                    val resource = VastUrlParser.findResource(url)

                    /**
                     * A Ready event means success, an error event a Vast error and any other
                     * event an unexpected one
                     */
                    result.element = if (resource != null) {
                        when (resource) {
                            TrackingEvent.Ready -> { Result.Success(view) }
                            is TrackingEvent.Error -> { Result.Error.VastError(resource) }
                            else -> { Result.Error.UnexpectedVastEvent(resource) }
                        }
                    } else {
                        /**
                         * Parsing was not successful
                         */
                        Result.Error.VastEventParseError(url)
                    }
                    // The latch starts at one, so this releases loadPage; later countDown calls on
                    // an open latch do nothing.
                    latch.countDown()
                    true
                } else {
                    false
                }
            }
            else -> {
                // A null view or one that is not a SurveyWebView ends the wait at once with
                // TimeoutNoData, yet still lets the navigation proceed.
                result.element = Result.Error.TimeoutNoData
                latch.countDown()
                false
            }
        }

    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        return handleUrl(view, url)
    }

    /**
     * Both overloads go through handleUrl, so older and newer callbacks behave alike.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        return handleUrl(view, request.url.toString())
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("super.onReceivedError(view, errorCode, description, failingUrl)", "android.webkit.WebViewClient")
    )
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // Nothing is recorded when failingUrl is null, so the loader keeps waiting.
        failingUrl?.let {
            result.element = Result.Error.PreloadWebViewReceivedError(failingUrl, errorCode, description)
            latch.countDown()
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        val errorDescription =  error?.description?.toString()
        // A null request gives the text "null", since toString runs on the nullable value.
        val url  = request?.url.toString()
        val httpErrorCode = error?.errorCode

        result.element = Result.Error.PreloadWebViewReceivedError(url, httpErrorCode, errorDescription)

        latch.countDown()
    }


    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        val url  = request?.url.toString()
        // The status code comes from the response, or is null without one; no description is
        // given.
        result.element = Result.Error.PreloadWebViewReceivedError(url, errorResponse?.statusCode, null)
        latch.countDown()
    }

}
