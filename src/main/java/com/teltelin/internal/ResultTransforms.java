package com.teltelin.internal;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

/**
 * Success/Error combinators for Result2; any other subtype throws NoWhenBranchMatchedException.
 */
public final class ResultTransforms {


    /**
     * Wraps the callback's return value in a new Success; an Error passes through unchanged.
     */
    public static final Result2 map(Function1 callback, Result2 result) {

        if (result instanceof Result2.Success) {
            return new Result2.Success<>(callback.invoke(((Result2.Success) result).getData()));
        } else if (result instanceof Result2.Error) {

            return result;
        } else {
            throw new NoWhenBranchMatchedException();
        }

    }

    /**
     * The callback must itself return a Result2, which is returned as is; Errors skip the
     * callback.
     */
    public static final Result2 flatMap(Function1 callback, Result2 result) {

        if (result instanceof Result2.Success) {
            return (Result2) callback.invoke(((Result2.Success) result).getData());
        } else if (result instanceof Result2.Error) {
            return result;
        } else {
            throw new NoWhenBranchMatchedException();
        }


    }

    /**
     * Only Errors reach the callback, which gets the Error itself; Success is returned untouched.
     */
    public static final Result2 recover(Function1 callback, Result2 result) {

        if (result instanceof Result2.Success) {
            return result;
        } else if (result instanceof Result2.Error) {
            return (Result2) callback.invoke(result);
        } else {
            throw new NoWhenBranchMatchedException();
        }


    }
}
