/*
 * Runs single LoadTasks one at a time on one background thread, then hands each Future, the
 * Handler and the callback to FutureCallbacks.awaitResult. runAll instead runs a list of tasks in
 * parallel on a fixed pool created on first use, and blocks until they all finish.
 */
package com.teltelin.internal;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class TaskExecutor implements TaskRunner {
    /**
     * Created on the first runAll call and reused for every later batch.
     */
    public ExecutorService lazyPool;
    public final Handler handler;
    public final ExecutorService executor;

    public TaskExecutor(int i, Handler handler) {
        this.handler = handler;
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override // com.teltelin.internal.TaskRunner
    public final Future submit(LoadTask loadTask, Function1 function1) {
        Future future = this.executor.submit(loadTask);
        FutureCallbacks.awaitResult(future, this.handler, function1);
        return future;
    }

    @Override // com.teltelin.internal.TaskRunner
    public final List runAll(ArrayList arrayList) throws InterruptedException {
        synchronized (this) {
            // For example, a first batch of 3 tasks leaves 3 threads for every later batch, and a
            // first batch of 25 gives 10. An empty first batch gives a size of 0, which
            // newFixedThreadPool rejects with IllegalArgumentException.
            if (this.lazyPool == null) {
                // Pool size follows the first batch, capped at 10 threads
                this.lazyPool = Executors.newFixedThreadPool(RangesKt.coerceAtMost(arrayList.size(), 10));
            }
            Unit unit = Unit.INSTANCE;
        }
        // invokeAll waits for every task and returns their futures in list order. It throws
        // InterruptedException if the wait is interrupted.
        return this.lazyPool.invokeAll(arrayList);
    }
}
