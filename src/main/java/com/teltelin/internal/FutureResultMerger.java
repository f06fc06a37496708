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
 * Combines the results of several futures into one ApiResult.
 */
public final class FutureResultMerger {
    public volatile Future<?> pendingTask;

    public FutureResultMerger(TaskExecutor backgroundScheduler) {
        this.backgroundScheduler = backgroundScheduler;
    }

    public volatile List<? extends Future<ApiResult<?>>> pendingFutures;
    public final TaskRunner backgroundScheduler;

    /**
     * Blocks on each future in order, so it must not run on the main thread. Null results are
     * skipped.
     */
    public static ApiResult mergeResults(List futures) throws InterruptedException, ExecutionException {
        List<ApiResult<?>> results = new ArrayList<>();
        Iterator<Future<ApiResult<?>>> iterator = futures.iterator();
        while (iterator.hasNext()) {
            ApiResult<?> result = iterator.next().get();
            if (result != null) {
                results.add(result);
            }
        }
        // Any SuppressedError wins over every other result.
        for (ApiResult<?> result : results) {
            if (result instanceof ApiResult.ApiFailure.SuppressedError) {
                return ApiResult.ApiFailure.SuppressedError.INSTANCE;
            }
        }
        List<ApiResult.ApiFailure> failures = new ArrayList<>();
        List<ApiResult<?>> successes = new ArrayList<>();
        for (Object element : results) {
            ApiResult<?> result = (ApiResult<?>) element;
            if (result instanceof ApiResult.ApiFailure) {
                failures.add((ApiResult.ApiFailure) result);
            } else {
                successes.add(result);
            }
        }
        // No failures, including an empty list, gives success with Unit.
        if (failures.isEmpty()) {
            return new ApiResult.ApiSuccess<>(Unit.INSTANCE);
        }
        // Group failures by type and description, keeping first-seen order
        LinkedHashMap<Pair<String, Object>, List<ApiResult.ApiFailure>> groups = new LinkedHashMap<>();
        for (ApiResult.ApiFailure failure : failures) {
            Pair<String, Object> key = new Pair<>(failure.getClass().getSimpleName(), failure.getDescription());
            List<ApiResult.ApiFailure> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(failure);
        }
        // If every failure shares one type and description, only the first of them is returned.
        // Otherwise all failures go into a GroupError, still grouped.
        List<ApiResult.ApiFailure> grouped = CollectionsKt.flatten(groups.values());
        return groups.keySet().size() == 1 ?
                (ApiResult.ApiFailure) CollectionsKt.first(grouped) :
                new ApiResult.ApiFailure.GroupError(grouped);
    }
}
