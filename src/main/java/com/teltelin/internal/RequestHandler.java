/*
 * Contract that processes an ErrorReport into a Result of any type.
 */
package com.teltelin.internal;

public interface RequestHandler {
    Result<?> process(ErrorReport errorReport);
}
