/*
 * Base for one-step operations; execute just forwards to the subclass's doExecute.
 */
package com.teltelin.internal;

public abstract class UseCase<P, R> {
    public abstract Result<R> doExecute(P request);

    public final Result<R> execute(P request) {
        return this.doExecute(request);
    }
}
