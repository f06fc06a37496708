/*
 * Mutable holder for the current SdkConfiguration, with a getter and a setter.
 */
package com.teltelin.internal;

public interface PlacementHolder {

    SdkConfiguration getPlacement();

    void setPlacement(SdkConfiguration configuration);
}
