/*
 * Base class for work that runs off the calling thread. Subclasses implement run. execute wraps
 * run(p) in a LoadTask and submits it to the merger's background scheduler together with the
 * callback. Exceptions thrown while submitting become Result errors passed straight to that
 * callback.
 */
package com.teltelin.internal;

import java.util.concurrent.TimeoutException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class AsyncRequest<P, R> {
    public final FutureResultMerger executor;

    public AsyncRequest(FutureResultMerger futureResultMerger) {
        this.executor = futureResultMerger;
    }

    public abstract Result<R> run(P p);

    /**
     * Submits run(p) on the runner and reports its result through callback.
     */
    public final void execute(final P p, Function1<? super Result<? extends R>, Unit> callback) {
        FutureResultMerger executor = this.executor;
        try {
            // Keeps the checked exception handlers below reachable
            if (false) {
                throw (InterruptedException) null;
            }
            if (false) {
                throw (TimeoutException) null;
            }
            // The anonymous Function0 delays run(p) until the task executes. p is captured as
            // final so the task can read it on the background thread.
            executor.pendingTask = executor.backgroundScheduler.submit(new LoadTask(new Function0<Result<R>>() {
                @Override
                public final Result<R> invoke() {
                    return AsyncRequest.this.run(p);
                }
            }), callback);
        } catch (InterruptedException e) {
            // A submit failure is delivered to callback at once, on the calling thread.
            ((Function1) callback).invoke(Result.Error.SuppressedError.INSTANCE);
        } catch (TimeoutException e) {
            ((Function1) callback).invoke(new Result.Error.Timeout(e));
        } catch (Exception e) {
            ((Function1) callback).invoke(new Result.Error.Execution(e));
        } finally {
            // pendingTask is reset whether submit returned normally or threw.
            executor.pendingTask = null;
        }
    }
}
