/*
 * Loads a device register response for a device register request, as a Result.
 */
package com.teltelin.internal;

public interface OfferLoader {

    Result<DeviceRegisterResponse> load(DeviceRegisterRequest offer);
}
