/*
 * Reacts to changes of a MediationSurvey value on a SurveyView. A non-null survey adds the
 * mediation views, hooks the page listener to the progress value and requests a layout. A null
 * survey removes the mediation views instead.
 */
package com.teltelin.internal;

import kotlin.Unit;

public final class ConnectionStateListener implements ObservableValue.Listener {

    public final SurveyView owner;

    public ConnectionStateListener(SurveyView owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object value) {
        MediationSurvey mediationSurvey = (MediationSurvey) value;

        // handled is null only when the survey is null, and that routes control to the removal
        // below; a survey whose rendering threw still counts as handled, so its views are not
        // removed.
        Unit handled;
        if (mediationSurvey != null) {
            try {
                owner.addMediationViews(mediationSurvey);
                ObservableValue pageValue = owner.surveyDelegate.getProgressFlow();
                IntValueListener pageListener = owner.mediationListener;
                boolean contains;
                // The membership check locks on the progress ObservableValue itself while it reads
                // the listeners list.
                synchronized (pageValue) {
                    contains = pageValue.listeners.contains(pageListener);
                }
                // register the page listener only once
                if (!contains) {
                    owner.surveyDelegate.getProgressFlow().addListener(owner.mediationListener);
                }
                owner.requestLayout();
            } catch (Exception e) {
                // Render failures go to the delegate as ShowMediationViewsError instead of propagating.
                owner.surveyDelegate.onEvent(new Result.Error.ShowMediationViewsError(e));
            }
            handled = Unit.INSTANCE;
        } else {
            handled = null;
        }

        if (handled == null) {
            SurveyView.removeMediationViews(owner);
        }

    }
}
