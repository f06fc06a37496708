/*
 * Subclasses supply run for one item. runAll wraps each item in a Callable, hands the list to the
 * merger's background scheduler, merges the returned futures and reduces the merged Result to
 * Unit. The merger's pendingFutures field holds the current batch during merging and is cleared
 * afterwards.
 */
package com.teltelin.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Runs one task per item through the shared merger and folds the results into a single Result.
 */
public abstract class SequenceRunner<P, R> {

    public final FutureResultMerger runner;

    public SequenceRunner(FutureResultMerger runner) {
        this.runner = runner;
    }

    public abstract Result<R> run(P params);

    public final Result<Unit> runAll(List<? extends P> list) {
        Result runAll;
        // An empty list succeeds at once, without touching the scheduler.
        if (list.isEmpty()) {
            runAll = new Result.Success<>(Unit.INSTANCE);
        } else {
            FutureResultMerger futureResultMerger = this.runner;
            // collectionSizeOrDefault only presizes the list from the input size.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (P item : list) {
                arrayList.add((Callable<Result>) () -> runTask(this, item));
            }

            try {
                // pendingFutures is a field of the shared merger, so it holds this batch's futures
                // from scheduling through the merge.
                futureResultMerger.pendingFutures = futureResultMerger.backgroundScheduler.runAll(arrayList);
                Result merged = FutureResultMerger.mergeResults(futureResultMerger.pendingFutures);
                runAll = ResultTransforms.map(o -> Unit.INSTANCE, merged);
            } catch (InterruptedException e) {
                // Interruption becomes SuppressedError rather than a failure; other exceptions
                // become ExecuteMultipleException.
                runAll = Result.Error.SuppressedError.INSTANCE;
            } catch (Exception e) {
                runAll = new Result.Error.ExecuteMultipleException(e);
            } finally {
                // Cleared in finally, so no futures stay referenced after a success, an error or
                // an interruption.
                futureResultMerger.pendingFutures = null;
            }
        }

        return runAll;
    }

    /**
     * Static bridge that the lambdas call; it forwards to the subclass's run.
     */
    public static final Result runTask(SequenceRunner runner, Object params) {
        return runner.run(params);
    }

}
