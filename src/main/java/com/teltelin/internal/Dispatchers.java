/*
 * Holds process-wide executors, built once in the static initializer: a main-thread executor, a
 * single-thread background ExecutorService that runs tasks one at a time in submission order, and
 * a TaskExecutor on the main looper.
 */
package com.teltelin.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Dispatchers {

    public final static MainThreadExecutor mainExecutor;

    public final static ExecutorService backgroundExecutor;

    public final static TaskExecutor mainQueue;

    static {

        MainThreadExecutor executor = new MainThreadExecutor();

        mainQueue = new TaskExecutor(10, new Handler(Looper.getMainLooper()));
        backgroundExecutor = Executors.newSingleThreadExecutor();
        mainExecutor = executor;
    }
}
