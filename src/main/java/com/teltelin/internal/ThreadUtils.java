/*
 * Tells whether a given thread is the one running the main Looper.
 */
package com.teltelin.internal;

import android.os.Looper;

public final class ThreadUtils {

    public static boolean isMainThread(Thread thread) {
        return thread == Looper.getMainLooper().getThread();
    }
}
