/*
 * Forwards each non-null Integer page value to SurveyView.updateProgress on the owner; null values
 * are ignored.
 */
package com.teltelin.internal;

public final class IntValueListener implements ObservableValue.Listener {

    public final SurveyView owner;

    public IntValueListener(SurveyView owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object value) {
        Integer page = (Integer) value;

        if (page != null) {
            SurveyView.updateProgress(owner, page);
        }

    }
}
