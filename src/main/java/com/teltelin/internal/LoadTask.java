/*
 * Wraps a loader function as a Callable that yields its Result, and swaps in SuppressedError when
 * the running thread is interrupted.
 */
package com.teltelin.internal;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

public final class LoadTask<T> implements Callable {

    public final Function0<Result<T>> loader;

    public LoadTask(Function0<Result<T>> loader) {
        this.loader = loader;
    }

    @Override
    public final Result call() {


        Result data = null;
        if (Thread.currentThread().isInterrupted()) {

            data = Result.Error.SuppressedError.INSTANCE;

        } else {

            data = this.loader.invoke();
            // Checked again after the load, so a result that finishes after an interrupt arrived
            // is dropped and SuppressedError is returned.
            if (Thread.currentThread().isInterrupted()) {


                data = Result.Error.SuppressedError.INSTANCE;
            }
        }
        return data;
    }
}
