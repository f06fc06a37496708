/*
 * Each combinator takes the callback first and the Result second, and runs the callback only on
 * the branch it handles.
 */
package com.teltelin.internal;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

/**
 * Success/Error combinators for Result; any other subtype throws NoWhenBranchMatchedException.
 */
public final class ResultTransforms {


    /**
     * Wraps the callback's return value in a new Success, so map(x -> x + 1, Success(2)) gives
     * Success(3); an Error comes back as the same instance.
     */
    public static final Result map(Function1 callback, Result result) {

        if (result instanceof Result.Success) {
            return new Result.Success<>(callback.invoke(((Result.Success) result).getData()));
        } else if (result instanceof Result.Error) {

            return result;
        } else {
            throw new NoWhenBranchMatchedException();
        }

    }

    /**
     * The callback must itself return a Result, which is returned as is; Errors skip the
     * callback.
     */
    public static final Result flatMap(Function1 callback, Result result) {

        if (result instanceof Result.Success) {
            return (Result) callback.invoke(((Result.Success) result).getData());
        } else if (result instanceof Result.Error) {
            return result;
        } else {
            throw new NoWhenBranchMatchedException();
        }


    }

    /**
     * Mirror of flatMap: a Success passes through untouched, while an Error is handed to the
     * callback, and the Result it returns replaces the Error, as either a Success or another
     * Error.
     */
    public static final Result recover(Function1 callback, Result result) {

        if (result instanceof Result.Success) {
            return result;
        } else if (result instanceof Result.Error) {
            return (Result) callback.invoke(result);
        } else {
            throw new NoWhenBranchMatchedException();
        }


    }
}
