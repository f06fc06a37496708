package com.teltelin.internal;

public final class SurveyResponseMapper extends UseCase<KeyProvider, String> {

    public final Fetcher fetcher;

    public SurveyResponseMapper(Fetcher httpClient, RequestContext context) {
        super(context);
        this.fetcher = httpClient;
    }

    @Override
    public final ApiResult<String> mapResult(Object value) {
        KeyProvider provider = (KeyProvider) value;
        // A missing key provider yields NotSupported without making a request.
        if (provider == null) {
            return ApiResult.Error.NotSupported.INSTANCE;
        }

        TrackingRequest request = new TrackingRequest(provider.getKey());
        ApiResult<byte[]> responseResult = fetcher.fetch(request);
        // Fetch errors pass through unchanged; a successful byte result is mapped to the String
        // result.
        return ResultTransforms.map(NoOpBytesCallback.INSTANCE, responseResult);
    }
}
