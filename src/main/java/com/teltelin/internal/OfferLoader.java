package com.teltelin.internal;

/**
 * Loads the device register response for an offer.
 */
public interface OfferLoader {

    Result2<DeviceRegisterResponse> load(ListenerProvider offer);
}
