package com.teltelin.internal;

public final class DialogResultListener implements ObservableValue.Listener {
    public final SurveyView host;

    public DialogResultListener(SurveyView host) {
        this.host = host;
    }

    @Override
    public void onResult(Object value) {
        // A null value shows no dialog.
        SurveyViewModel.SurveyUri uri = (SurveyViewModel.SurveyUri) value;
        if (uri != null) {
            SurveyView view = this.host;
            DialogHelper.showDialog(view.getContext(), uri.title, uri.description, uri.actionConfirm, uri.actionCancel, new DispatchActionLambda(view, uri), null);
        }
    }
}
