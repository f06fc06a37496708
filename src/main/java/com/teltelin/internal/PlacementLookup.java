/*
 * Resolves a placement id to its cached entry and checks whether the entry may be returned. For
 * offer-data sources, the items are first sent through the EventSender, and a failed send is
 * returned as is. Other plain sources succeed directly. Offer data and VastVideoRewardedAd succeed
 * only when the AdDisplayer reports the key as showing; otherwise the result is CachedWebView.
 */
package com.teltelin.internal;

import kotlin.NoWhenBranchMatchedException;

public final class PlacementLookup extends UseCase<String, CacheEntry> {

    public PlacementLookup(SessionStore placementRepository, EventSender resolver, AdDisplayer adDisplayer) {
        this.placementRepository = placementRepository;
        this.resolver = resolver;
        this.policy = adDisplayer;
    }

    @Override
    public final Result doExecute(String placementId) {
        Result result;
        // A null id gives NotSupported, and a repository Error is returned unchanged.
        if (placementId != null) {
            result = placementRepository.get(placementId);
            if (result instanceof Result.Success) {
                CacheEntry placement = (CacheEntry) ((Result.Success) result).getData();
                DataSource source = placement.getValue().getAdSource();
                boolean isOfferData = source instanceof OfferData;
                if (isOfferData) {
                    result = resolver.sendBatch(source.getItems());
                    if (result instanceof Result.Error) {
                        return result;
                    }
                }
                // For example, a VastVideoRewardedAd entry whose key isShowing reports false
                // yields CachedWebView carrying that key, and no items are sent for it.
                result = !isOfferData && !(source instanceof VastVideoRewardedAd) ?
                        new Result.Success<>(placement) :
                        policy.isShowing(placement.getKey()) ?
                                new Result.Success<>(placement) :
                                new Result.Error.CachedWebView(placement.getKey());
            } else if (!(result instanceof Result.Error)) {
                throw new NoWhenBranchMatchedException();
            }
        } else {
            result = Result.Error.NotSupported.INSTANCE;
        }
        return result;
    }

    public final SessionStore placementRepository;
    public final EventSender resolver;
    public final AdDisplayer policy;
}
