/*
 * Binds each non-null VastCompanion value to the owner VideoAdView through bindAd; a null value
 * makes no call.
 */
package com.teltelin.internal;

public final class ResultListener implements ObservableValue.Listener {

    public final VideoAdView owner;

    public ResultListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object value) {
        VastCompanion finished = (VastCompanion) value;

        if (finished != null) {
            this.owner.bindAd(finished);
        }
    }
}
