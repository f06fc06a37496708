/*
 * Applies the user id and advertising opt-out from an SdkConfiguration to the ConfigStore, on the
 * AsyncRequest runner, and returns the store's Result.
 */
package com.teltelin.internal;

public final class AdRequestHandler extends AsyncRequest {
    public final ConfigStore requester;

    public AdRequestHandler(FutureResultMerger futureResultMerger, ConfigStore configStore) {
        super(futureResultMerger);
        this.requester = configStore;
    }

    @Override
    public final Result run(Object o) {
        SdkConfiguration sdkConfiguration = (SdkConfiguration) o;
        if (sdkConfiguration != null) {
            Result result = this.requester.setSetting(sdkConfiguration.getUserId(), sdkConfiguration.getAdvertisingOptOut());
            if (result != null) {
                return result;
            }
        }
        // A null configuration, or a null Result from the store, gives NotSupported.
        return Result.Error.NotSupported.INSTANCE;
    }
}
