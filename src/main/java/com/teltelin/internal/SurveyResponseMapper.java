/*
 * An AsyncRequest whose run fetches a TrackingRequest built from the provider's key and keeps only
 * whether the fetch succeeded, returning either a Unit result or the fetch error.
 */
package com.teltelin.internal;

import kotlin.Unit;

public final class SurveyResponseMapper extends AsyncRequest<KeyProvider, Unit> {

    public final Fetcher fetcher;

    public SurveyResponseMapper(Fetcher httpClient, FutureResultMerger context) {
        super(context);
        this.fetcher = httpClient;
    }

    @Override
    public final Result<Unit> run(KeyProvider provider) {
        // A null provider yields NotSupported without calling the fetcher.
        if (provider == null) {
            return Result.Error.NotSupported.INSTANCE;
        }

        TrackingRequest request = new TrackingRequest(provider.getKey());
        Result<byte[]> responseResult = fetcher.fetch(request);
        // Fetch errors pass through unchanged; a successful byte result is mapped to Unit.
        return ResultTransforms.map(NoOpBytesCallback.INSTANCE, responseResult);
    }
}
