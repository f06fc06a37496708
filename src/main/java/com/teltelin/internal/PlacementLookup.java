package com.teltelin.internal;

import kotlin.NoWhenBranchMatchedException;

/**
 * Looks up a cached placement and decides whether it can be shown now.
 */
public final class PlacementLookup extends UseCase {

    public PlacementLookup(SessionStore placementRepository, EventSender resolver, AdDisplayer visibilityCache) {
        this.placementRepository = placementRepository;
        this.resolver = resolver;
        this.policy = visibilityCache;
    }

    @Override
    public final ApiResult execute(Object input) {
        String placementId = (String) input;
        ApiResult result;
        if (placementId != null) {
            result = placementRepository.get(placementId);
            if (result instanceof ApiResult.ApiSuccess) {
                CacheEntry placement = (CacheEntry) ((ApiResult.ApiSuccess) result).data;
                DataSource source = placement.getValue().getSource();
                boolean isOfferData = source instanceof OfferData;
                // For offer data, items are sent first; a failed send aborts the lookup.
                if (isOfferData) {
                    result = resolver.send(source.getItems());
                    if (result instanceof ApiResult.ApiFailure) {
                        return result;
                    }
                }
                // Only offer-data and VAST rewarded sources must also be showing in the policy;
                // otherwise they fail as CachedWebView.
                result = !isOfferData && !(source instanceof VastVideoRewardedAd) ?
                        new ApiResult.ApiSuccess<>(placement) :
                        policy.isShowing(placement.getKey()) ?
                                new ApiResult.ApiSuccess<>(placement) :
                                new ApiResult.ApiFailure.CachedWebView(placement.getKey());
            } else if (!(result instanceof ApiResult.ApiFailure)) {
                throw new NoWhenBranchMatchedException();
            }
        } else {
            // A null id gives NotSupported instead of throwing.
            result = ApiResult.ApiFailure.NotSupported.INSTANCE;
        }
        return result;
    }

    public final SessionStore placementRepository;
    public final EventSender resolver;
    public final AdDisplayer policy;
}
