/*
 * Waits for a Future off the caller's thread and posts the outcome to a Handler. A value is passed
 * through as a Result, and an execution failure or a timeout is wrapped in a Result.Error. The
 * short overload starts a new single-thread executor per call and waits at most 20 seconds on it.
 * That executor is shut down when the wait ends.
 */
package com.teltelin.internal;

import android.os.Handler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.jvm.functions.Function1;

public final class FutureCallbacks {
    public static final void awaitResult(Future future, Handler handler, Function1 callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            awaitResult(future, 20L, handler, executor, callback);
        });
    }

    public static final void awaitResult(Future future, long timeoutSeconds, Handler handler, ExecutorService executor, Function1 callback) {
        try {
            // The future's value is cast to Result, so the future must produce one.
            Result result = (Result) future.get(timeoutSeconds, TimeUnit.SECONDS);
            handler.post(() -> deliverResult(callback, result));
        } catch (ExecutionException e) {
            handler.post(() -> deliverExecutionError(callback, e));
        } catch (InterruptedException e) {
            // Interrupted while waiting: no callback is delivered.
        } catch (TimeoutException e) {
            handler.post(() -> deliverTimeout(callback, e));
        } finally {
            // Runs on every path, including interruption, so the executor's one thread ends after
            // this task instead of staying idle.
            executor.shutdown();
        }
    }

    public static final void deliverResult(Function1 callback, Result result) {
        callback.invoke(result);
    }

    public static final void deliverExecutionError(Function1 callback, ExecutionException e) {
        callback.invoke(new Result.Error.Execution(e));
    }

    public static final void deliverTimeout(Function1 callback, TimeoutException e) {
        callback.invoke(new Result.Error.Timeout(e));
    }
}
