/*
 * Checked exception whose message names a response type that could not be parsed.
 */
package com.teltelin.internal;

public final class ResponseTypeException extends Exception {
    public ResponseTypeException(String type) {
        super("Unable to parse response type " + type);
    }
}
