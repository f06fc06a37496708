/*
 * Waits on futures in list order and reduces their Results to a single verdict. A SuppressedError
 * anywhere takes priority over everything else. With no failures the outcome is Success of Unit.
 * Otherwise, failures are grouped by class name and full description: a single group returns its
 * first failure, and several groups return a GroupError holding every failure, listed group by
 * group.
 */
package com.teltelin.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Combines the results of several futures into one Result.
 */
public final class FutureResultMerger {
    public volatile Future<?> pendingTask;

    public FutureResultMerger(TaskExecutor backgroundScheduler) {
        this.backgroundScheduler = backgroundScheduler;
    }

    public volatile List<? extends Future<Result<?>>> pendingFutures;
    public final TaskRunner backgroundScheduler;

    /**
     * Blocks on each future in turn. An exception from any get propagates and discards the results
     * already read, and null results are skipped. Example: two errors of one class with equal
     * descriptions plus one error of another class give two keys, so the result is a GroupError of
     * three, with the matching pair first.
     */
    public static Result mergeResults(List futures) throws InterruptedException, ExecutionException {
        List<Result<?>> results = new ArrayList<>();
        Iterator<Future<Result<?>>> iterator = futures.iterator();
        while (iterator.hasNext()) {
            Result<?> result = iterator.next().get();
            if (result != null) {
                results.add(result);
            }
        }
        for (Result<?> result : results) {
            if (result instanceof Result.Error.SuppressedError) {
                return Result.Error.SuppressedError.INSTANCE;
            }
        }
        List<Result.Error> failures = new ArrayList<>();
        List<Result<?>> successes = new ArrayList<>();
        for (Object element : results) {
            Result<?> result = (Result<?>) element;
            if (result instanceof Result.Error) {
                failures.add((Result.Error) result);
            } else {
                successes.add(result);
            }
        }
        // The result is a bare Success of Unit, even for an empty list; successful values are not
        // carried into it.
        if (failures.isEmpty()) {
            return new Result.Success<>(Unit.INSTANCE);
        }
        // Group failures by type and description, keeping first-seen order
        LinkedHashMap<Pair<String, Object>, List<Result.Error>> groups = new LinkedHashMap<>();
        for (Result.Error failure : failures) {
            Pair<String, Object> key = new Pair<>(failure.getClass().getSimpleName(), failure.fullDescription());
            List<Result.Error> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(failure);
        }
        List<Result.Error> grouped = CollectionsKt.flatten(groups.values());
        // One key means every failure is equivalent, so only the first is reported.
        return groups.keySet().size() == 1 ?
                (Result.Error) CollectionsKt.first(grouped) :
                new Result.Error.GroupError(grouped);
    }
}
