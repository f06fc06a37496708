/*
 * Static helpers. postToMainThread wraps a Kotlin Function0 in a Runnable that calls runAction on
 * the context's main looper, using a new Handler. The two flag checks read the app's
 * FLAG_DEBUGGABLE bit and each returns the negation of the other.
 */
package com.teltelin.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AppUtils {

    public static final void postToMainThread(@NonNull Context context, @NonNull final Function0<Unit> action) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            public final void run() {
                runAction(action);
            }
        });
    }

    public static final void runAction(Function0 action) {
        action.invoke();
    }

    /**
     * A debuggable build is one not signed for release.
     */
    public static final boolean isUnsigned(Context context) {
        return !isNotDebuggable(context);
    }

    public static final boolean isNotDebuggable(Context context) {
        // Example: with FLAG_DEBUGGABLE set, the masked value is nonzero and the inner comparison
        // is true, so comparing it with false yields false and isUnsigned returns true.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) == false;
    }
}
