/*
 * Listens for value changes and passes each non-null Resource to the web view's setJsInterface. A
 * null value is ignored.
 */
package com.teltelin.internal;

public final class LoadCallback implements ObservableValue.Listener {
    public final SurveyWebViewImpl target;

    public LoadCallback(SurveyWebViewImpl surveyWebView) {
        this.target = surveyWebView;
    }

    @Override
    public final void onValueChanged(Object o) {
        Resource resource = (Resource) o;
        if (resource != null) {
            this.target.setJsInterface(resource);
        }
    }
}
