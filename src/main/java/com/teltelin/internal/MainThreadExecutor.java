/*
 * Runs each command later on the main thread by posting it to a main-looper Handler, in the order
 * posted.
 */
package com.teltelin.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable command) {
        this.handler.post(command);
    }
}
