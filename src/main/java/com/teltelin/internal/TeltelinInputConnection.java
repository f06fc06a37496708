/*
 * Wraps an InputConnection with a fixed target (mutable false) and intercepts two calls. An editor
 * action calls host.onSurveyUnavailable, and a completion commit calls host.showLoader. Both
 * report true, and neither is passed on to the wrapped connection.
 */
package com.teltelin.internal;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public final class TeltelinInputConnection extends InputConnectionWrapper {
    public final SurveyDelegate host;

    public TeltelinInputConnection(InputConnection target, SurveyDelegate host) {
        super(target, false);
        this.host = host;
    }

    @Override
    public final boolean performEditorAction(int editorAction) {
        this.host.onSurveyUnavailable();
        return true;
    }

    @Override
    public final boolean commitCompletion(CompletionInfo text) {
        this.host.showLoader();
        return true;
    }
}
