/*
 * Maps a Boolean value change to the owner's privacy info: true shows it, false hides it, and null
 * leaves the view unchanged.
 */
package com.teltelin.internal;

public final class OwnerToggleListener implements ObservableValue.Listener {

    public final VideoAdView owner;

    public OwnerToggleListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object value) {
        Boolean showing = (Boolean) value;

        if (showing != null) {
            if (showing) {
                VideoAdView.showPrivacyInfo(owner);
            } else {
                VideoAdView.hidePrivacyInfo(owner);
            }
        }
    }
}
