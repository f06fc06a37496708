package com.teltelin.internal

import android.content.MutableContextWrapper
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.teltelin.internal.Resource.StringResource
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class WebPageLoader: AdLoader<VastVideoRewardedAd> {

    /**
     * adModel is not used; loading depends only on the resource.
     */
    override fun load(data: StringResource, adModel: VastVideoRewardedAd): Result<SurveyWebView> {
        return loadPage(data)
    }

    /**
     * Loads [res] into a new [SurveyWebView] and waits up to 20 seconds for the outcome
     */
    fun loadPage(res: StringResource): Result<SurveyWebView> {
        val data: Resource = res
        val latch = CountDownLatch(1)
        val result = Ref.ObjectRef<Result<SurveyWebView>>()

        val client = PageLoadClient(result, latch, this)

        /**
         * Creating a Reference Of a mutable WebView to be used through out the
         * loading and parsing stage
         */
        val webView = Ref.ObjectRef<WebView>()
        /**
         * WebView work runs on the main thread
         */
        Handler(Looper.getMainLooper()).post {
            /**
             * Creating a new webView of Video type and starting page load
             */
            webView.element = VideoWebView(MutableContextWrapper(AppComponents.getInstance().getContext()!!)).apply {
                // The client must be attached before loading so no navigation callback is missed.
                webViewClient = client
            }

            (webView.element as SurveyWebView?)?.apply {
                setJsInterface(data)
            }

        }

        /**
         * Waiting for a certain amount of millis for processing
         */
        val latchReached = latch.await(20000, TimeUnit.MILLISECONDS)

        // The view is created on the main thread and may not exist yet, hence the null-safe cast
        // before destroy.
        if (!latchReached) {
            Handler(Looper.getMainLooper()).post {
                (webView.element as SurveyWebView?)?.apply {
                    destroy()
                }
            }
            /**
             * The failed webView that is failing the timeout should be destroyed
             */
            return Result.Error.SurveyNotFound // We could timeout(20s) (Not found).
        }
        /**
         * On any kind of error, ensure that the web views are destroyed
         */
        if (result.element is Result.Error) {
            // Errors posted after the latch still destroy the view, while a successful view is
            // handed back to the caller alive.
            Handler(Looper.getMainLooper()).post {
                (webView.element as SurveyWebView?)?.apply {
                    destroy()
                }
            }
        }

        // The latch only opens after result is set, so the fallback applies only if a count-down
        // ever happens without it.
        return result.element ?: Result.Error.PreloadResultNotInitialized(res) // We will never reach here (Unhandled)
    }

}
