/*
 * Adapts ad loading and showing onto a WebViewPool. load picks the rewarded or the survey loader
 * by the runtime type of the data, puts the resulting web view in the pool under the placement id
 * and reports Unit. register and show act only on views that implement WebViewProvider, putting
 * their web view in the pool or releasing it. isShowing and isLoaded both just ask whether the
 * pool holds the placement.
 */
package com.teltelin.internal;

import com.teltelin.internal.presentation.AdActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class WebViewBridge implements AdDisplayer {

    public final AdLoader<OfferData> surveyLoader;
    public final AdLoader<VastVideoRewardedAd> rewardLoader;
    public final WebViewPool webViewPool;

    public WebViewBridge(AdLoader<OfferData> surveyLoader, AdLoader<VastVideoRewardedAd> rewardLoader, WebViewPool webViewPool) {
        this.surveyLoader = surveyLoader;
        this.rewardLoader = rewardLoader;
        this.webViewPool = webViewPool;
    }

    @Override
    public final void register(String placementId, AdViewCallbacks view) {
        // Views that do not implement WebViewProvider are ignored without any error.
        WebViewProvider provider = view instanceof WebViewProvider ? (WebViewProvider) view : null;

        if (provider != null) {
            this.webViewPool.put(placementId, provider.getWebView());
        }

    }

    @Override
    public final boolean isShowing(String placementId) {
        return this.webViewPool.contains(placementId);
    }

    @Override
    public final void show(AdActivity activity, AdViewCallbacks view, String placementId) {
        WebViewProvider provider = view instanceof WebViewProvider ? (WebViewProvider) view : null;

        if (provider != null) {
            // show calls the pool's release with this activity as borrower; the boolean that
            // release returns is discarded.
            this.webViewPool.release(activity, provider.getWebView(), placementId);
        }

    }

    @Override
    public final boolean isLoaded(String placementId) {
        // True while the pool holds the loaded view; the view stays cached.
        return this.webViewPool.contains(placementId);
    }

    @Override
    public final Result load(String placementId, Resource.StringResource config, DataSource data)  {
        Result result;

        // VastVideoRewardedAd is tested first, so data of both types goes to the reward loader;
        // any other type, null included, yields UnsupportedAdType.
        if (data instanceof VastVideoRewardedAd) {
            result = (this.rewardLoader.load(config, (VastVideoRewardedAd)data));
        } else if (data instanceof OfferData) {
            result = (this.surveyLoader.load(config, (OfferData)data));
        } else {
            result = (new Result.Error.UnsupportedAdType(data));
        }

        if (result instanceof Result.Success) {
            // The loader's data is cast to SurveyWebView and put in the pool, and callers get Unit
            // rather than the view.
            this.webViewPool.put(placementId, (SurveyWebView)((Result.Success) result).getData());
            result = new Result.Success<>(Unit.INSTANCE);
        } else if (result instanceof Result.Error) {
            // do nothing just return the result from the loader
        } else {
            throw new NoWhenBranchMatchedException();
        }

        return result;
    }
}
