/*
 * Mutable holder for one SdkConfiguration, exposed as a PlacementHolder; reads and writes are
 * plain field accesses without synchronization.
 */
package com.teltelin.internal;

public final class StateHolder implements PlacementHolder {
    public SdkConfiguration state;

    public StateHolder(SdkConfiguration state) {
        this.state = state;
    }

    @Override
    public final SdkConfiguration getPlacement() {
        return this.state;
    }

    @Override
    public final void setPlacement(SdkConfiguration placement) {
        this.state = placement;
    }
}
