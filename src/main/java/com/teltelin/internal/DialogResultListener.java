/*
 * Observer that, when a non-null NavigationAction.Redirect value arrives, shows a dialog in the
 * host survey view's context with the redirect's title, description and confirm and cancel labels,
 * dispatching through a DispatchActionLambda. Null values do nothing.
 */
package com.teltelin.internal;

public final class DialogResultListener implements ObservableValue.Listener {
    public final SurveyView host;

    public DialogResultListener(SurveyView host) {
        this.host = host;
    }

    @Override
    public void onValueChanged(Object value) {
        NavigationAction.Redirect uri = (NavigationAction.Redirect) value;
        if (uri != null) {
            SurveyView view = this.host;
            DialogHelper.showDialog(view.getContext(), uri.getTitle(), uri.getDescription(), uri.getActionConfirm(), uri.getActionCancel(), new DispatchActionLambda(view, uri), null);
        }
    }
}
