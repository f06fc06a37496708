/*
 * Toggles the owner's close button from a Boolean value: true shows it, false hides it, and null
 * is ignored, so the button keeps its current state.
 */
package com.teltelin.internal;

public final class VisibilityListener implements ObservableValue.Listener {

    public final VideoAdView owner;

    public VisibilityListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object value) {

        Boolean closeBtnVisible = (Boolean) value;
        if (closeBtnVisible != null) {
            if (closeBtnVisible) {
                VideoAdView.showCloseButton(this.owner);
            } else {
                VideoAdView.hideCloseButton(this.owner);
            }
        }
    }
}
