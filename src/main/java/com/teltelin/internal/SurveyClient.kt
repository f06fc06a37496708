/*
 * Loads a survey by blocking the caller while a web view is built on the main thread and its
 * JavaScript bridge reports a preload result. A one-count latch and a Ref slot are handed to the
 * ReceivedSurveyNotifier behind the bridge, and the slot is read only after the latch opens or the
 * timeout passes. Creation and teardown are both posted to the main looper, creation first.
 */
package com.teltelin.internal

import android.content.MutableContextWrapper
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class SurveyClient(
    val listener: AsyncRequest<SurveyRequest, Unit>,
    val webViewFactory: ResultCallback
) : AdLoader<OfferData> {
    override fun load(s: Resource.StringResource, offerData: OfferData): Result<*> {
        val latch = CountDownLatch(1)
        val preloadResult = Ref.ObjectRef<Result<Unit>?>()

        val surveyCallback = ReceivedSurveyNotifier(preloadResult, latch, offerData, this)
        val jsInterface = SurveyJsBridge(surveyCallback)

        val webView = Ref.ObjectRef<SurveyWebView>()

        Handler(Looper.getMainLooper()).post {
            createWebView(webView, jsInterface, s)
        }

        // Calling load on the main thread would stall the posted creation until load returned, so
        // the wait would run out after 20000 ms and give SurveyNotFound.
        val result = if (!latch.await(DEFAULT_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)) {
            Handler(Looper.getMainLooper()).post {
                releaseWebView(webView)
            }

            Result.Error.SurveyNotFound
        } else {
            with(preloadResult.element) {
                if (this is Result.Error) {
                    Handler(Looper.getMainLooper()).post {
                        destroyWebView(webView)
                    }
                }
            }

            // A successful preload is flat-mapped through ResultMapper with the web view and
            // resource; a latch that opened with no result gives PreloadResultNotInitialized.
            preloadResult.element?.flatMap(ResultMapper(webView, s)) ?: Result.Error.PreloadResultNotInitialized(s)
        }

        return result
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 20000L

        private fun createWebView(webView: Ref.ObjectRef<SurveyWebView>, jsInterface: JsBridge, s: Resource.StringResource) {
            // Throws if the app context is null.
            webView.element = SurveyWebViewImpl(MutableContextWrapper(AppComponents.getInstance().getContext()!!))
            // Pages loaded in this view reach the bridge under the JavaScript name Native.
            webView.element!!.addJavascriptInterface(jsInterface, "Native")
            webView.element?.setJsInterface(s)
        }

        private fun destroyWebView(webView: Ref.ObjectRef<SurveyWebView>) {
            webView.element?.destroy()
        }

        private fun releaseWebView(webView: Ref.ObjectRef<SurveyWebView>) {
            webView.element?.destroy()
        }
    }
}
