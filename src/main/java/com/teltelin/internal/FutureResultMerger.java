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
 * Combines the results of several futures into one Result2.
 */
public final class FutureResultMerger {
    public volatile Future<?> pendingTask;

    public FutureResultMerger(TaskExecutor backgroundScheduler) {
        this.backgroundScheduler = backgroundScheduler;
    }

    public volatile List<? extends Future<Result2<?>>> pendingFutures;
    public final TaskRunner backgroundScheduler;

    /**
     * Blocks on each future in order, so it must not run on the main thread. Null results are
     * skipped.
     */
    public static Result2 mergeResults(List futures) throws InterruptedException, ExecutionException {
        List<Result2<?>> results = new ArrayList<>();
        Iterator<Future<Result2<?>>> iterator = futures.iterator();
        while (iterator.hasNext()) {
            Result2<?> result = iterator.next().get();
            if (result != null) {
                results.add(result);
            }
        }
        // Any SuppressedError wins over every other result.
        for (Result2<?> result : results) {
            if (result instanceof Result2.Error.SuppressedError) {
                return Result2.Error.SuppressedError.INSTANCE;
            }
        }
        List<Result2.Error> failures = new ArrayList<>();
        List<Result2<?>> successes = new ArrayList<>();
        for (Object element : results) {
            Result2<?> result = (Result2<?>) element;
            if (result instanceof Result2.Error) {
                failures.add((Result2.Error) result);
            } else {
                successes.add(result);
            }
        }
        // No failures, including an empty list, gives success with Unit.
        if (failures.isEmpty()) {
            return new Result2.Success<>(Unit.INSTANCE);
        }
        // Group failures by type and description, keeping first-seen order
        LinkedHashMap<Pair<String, Object>, List<Result2.Error>> groups = new LinkedHashMap<>();
        for (Result2.Error failure : failures) {
            Pair<String, Object> key = new Pair<>(failure.getClass().getSimpleName(), failure.fullDescription());
            List<Result2.Error> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(failure);
        }
        // If every failure shares one type and description, only the first of them is returned.
        // Otherwise all failures go into a GroupError, still grouped.
        List<Result2.Error> grouped = CollectionsKt.flatten(groups.values());
        return groups.keySet().size() == 1 ?
                (Result2.Error) CollectionsKt.first(grouped) :
                new Result2.Error.GroupError(grouped);
    }
}
