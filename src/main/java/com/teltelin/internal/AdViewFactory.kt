/*
 * Singleton factory that builds survey and video views and picks an ad controller by model type.
 * Each view gets its web view from the shared AppComponents adapter, keyed by placement ID and
 * paired with matching web clients. The two request handlers are created lazily once and then
 * reused.
 */
package com.teltelin.internal

import android.app.Activity
import android.os.Build

internal object AdViewFactory {

    /**
     * Built on first access from the AppComponents singleton's reader and logger, then cached.
     */
    val consentRepositoryLazy = lazy {
        with(AppComponents.getInstance()) {
            RemoteRequestHandler(reader, logger)
        }
    }

    val termsRepositoryLazy = lazy {
        with(AppComponents.getInstance()) { WebRequestHandler(reader, logger) }
    }

    @Throws(WrongWebViewTypeException::class)
    fun createBannerView(
        activity: Activity,
        placement: SurveyDelegate
    ): SurveyView {
        val placementId = placement.placementId
        val webView: SurveyWebViewImpl = AppComponents.getInstance().adapter
            .obtain(activity, placementId, SurveyWebViewImpl::class.java)
        val surveywv: SurveyWebViewClient = SurveyWebViewClient(placement)
        val fullscreenvc = FullscreenVideoClient(activity, placement)
        return SurveyView(
            activity,
            webView,
            placement,
            fullscreenvc,
            surveywv
        )

    }

    @Throws(WrongWebViewTypeException::class)
    fun createNativeView(activity: Activity, params: AdViewModel): VideoAdView {
        val videovw  = AppComponents.getInstance()
                        .adapter.obtain(activity, params.placementId, VideoWebView::class.java)

        // The render-process watchdog is created only on Android 10 (Q) and newer; older versions
        // pass null.
        val videoctl: AdWebViewClient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val watchdog = RenderProcessWatchdog(params)
            AdWebViewClient(params, watchdog)

        } else {
            AdWebViewClient(params, null)
        }
        val videowvc = SdkWebChromeClient()
        return VideoAdView(activity, params, videovw, AdAnimator.instance, videoctl, videowvc)
    }

    /**
     * Create an ad given its type and returns it as an {@link AdController}.
     * @param adModel the model of the ad, it contains all the information needed to load the ad.
     * @param placement the placement to show
     */
    fun createAdRenderer(
        adModel: RewardedAdUnit,
        placement: String,
        playOptions: PlayOptions
    ): AdController {
        // SurveyAd models get a BannerController with the shared consent handler,
        // VastVideoRewardedAd models get an AdPlacementController with the message center, and any
        // other type throws RuntimeException.
        return when (val model = adModel.adModel) {
            is SurveyAd -> BannerController(
                AppComponents.getInstance().getLogger(),
                model, placement, consentRepositoryLazy.value, playOptions
            )
            is VastVideoRewardedAd -> AdPlacementController(
                AppComponents.getInstance().getLogger(), model,placement, playOptions,
                AppComponents.getInstance().getMessageCenter()
            )
            else -> throw RuntimeException("Unsupported Ad model type: $model")
        }
    }

}
