/*
 * Full-screen placeholder view tagged "loading_view", with its background parsed from the
 * delegate's config value. When Color.parseColor rejects that value, a LoadingViewColorError is
 * reported and the background falls back to white.
 */
package com.teltelin.internal;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public final class LoadingView extends View {

    public LoadingView(Activity activity, SurveyDelegate errorListener) {
        super(activity);
        super.setTag("loading_view");
        super.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            super.setBackgroundColor(Color.parseColor(errorListener.getConfigValue()));
        } catch (Exception e) {
            errorListener.onResult(new Result.Error.LoadingViewColorError(e, errorListener.getConfigValue()));
            super.setBackgroundColor(Color.WHITE);
        }
    }
}
