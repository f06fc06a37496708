package com.teltelin.internal;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable offer payload with display fields, its tracking data and assets.
 */
public interface OfferData extends Serializable, DataSource {

    String getTitle();

    String getDescription();

    String getCategory();

    String getSubtitle();

    String getStatus();

    String getClickUrl();

    String getExpiry();

    String getCurrency();

    String getImageUrl();

    String getTrackingUrl();

    DeviceInfo getDeviceInfo();

    Asset getRewardAmount();

    String getFormat();

    @Override
    List<Asset> getItems();

    String getLocale();
}
