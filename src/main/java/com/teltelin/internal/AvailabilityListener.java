/*
 * Forwards each value change, cast to Boolean, to VideoAdView.updateMuteButton for the owner view.
 */
package com.teltelin.internal;

public final class AvailabilityListener implements ObservableValue.Listener {

    public final VideoAdView owner;

    public AvailabilityListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object value) {
        Boolean muted = (Boolean) value;
        VideoAdView.updateMuteButton(this.owner, muted);
    }
}
