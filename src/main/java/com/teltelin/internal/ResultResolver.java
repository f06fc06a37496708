/*
 * Forwards device registration loading to its PageLoader and returns that Result unchanged.
 */
package com.teltelin.internal;

public final class ResultResolver implements OfferLoader {

    public final PageLoader source;

    public ResultResolver(PageLoader source) {
        this.source = source;
    }

    @Override
    public final Result<DeviceRegisterResponse> load(DeviceRegisterRequest request) {
        return source.loadPage(request);
    }
}
