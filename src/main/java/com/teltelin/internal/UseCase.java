package com.teltelin.internal;

public abstract class UseCase<P, R> {
    /**
     * Runs the use case for one request.
     */
    public abstract Result2<R> doExecute(P request);

    public final Result2<R> execute(P request) {
        return this.doExecute(request);
    }
}
