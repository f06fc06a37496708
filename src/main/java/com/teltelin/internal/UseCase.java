package com.teltelin.internal;

public abstract class UseCase<P, R> {
    /**
     * Runs the use case for one request.
     */
    public abstract Result2<R> doExecute(P request);

    public final Result2 execute(AdRequestMapper.AdParams request) {
        // Unchecked cast; a request of the wrong type fails later, where P is used.
        return this.doExecute((P) request);
    }
}
