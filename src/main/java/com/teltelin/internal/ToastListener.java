/*
 * Shows each non-null String value as a short Toast in the owner view's context, and nothing for
 * null. Each change shows a new toast, even when the text repeats.
 */
package com.teltelin.internal;

import android.widget.Toast;

public final class ToastListener implements ObservableValue.Listener {

    public final SurveyView owner;

    public  ToastListener(SurveyView owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object value) {
        String error = (String) value;
        if (error != null) {
            Toast.makeText(this.owner.getContext(), error, Toast.LENGTH_SHORT).show();
        }

    }
}
