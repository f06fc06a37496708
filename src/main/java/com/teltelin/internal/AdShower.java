/*
 * Contract for an ad presenter keyed by placement id: initialize with a Context, then show,
 * dismiss, and ask whether a placement is showing or ready.
 */
package com.teltelin.internal;

import android.content.Context;

import com.teltelin.builder.AdOptions;
import com.teltelin.listener.TeltelinShowListener;

public interface AdShower {

    void initialize(Context activity);

    void show(Context activity, AdOptions view, String placementId, TeltelinShowListener event);

    void dismiss(Context activity, String placementId);

    boolean isShowing(String placementId);

    boolean isReady(String placementId);
}
