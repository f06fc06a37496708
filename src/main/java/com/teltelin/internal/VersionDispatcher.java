package com.teltelin.internal;

import android.os.Build;

public final class VersionDispatcher {
    public static final void runCompat(TeltelinShowListenerAction modern, SdkVersionErrorLambda legacy) {
        // Runs the modern action on API 21 and newer, and the legacy one before that.
        if (Build.VERSION.SDK_INT >= 21) {
            modern.invoke();
        } else {
            legacy.invoke();
        }
    }
}
