/*
 * Runs the modern callback on API 21 or newer, and the legacy one otherwise; exactly one of them
 * runs per call.
 */
package com.teltelin.internal;

import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VersionDispatcher {
    public static final void runCompat(Function0<Unit> modern, SdkVersionErrorLambda legacy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            modern.invoke();
        } else {
            legacy.invoke();
        }
    }
}
