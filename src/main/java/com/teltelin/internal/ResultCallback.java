/*
 * Callback contract that receives a Result.Error through onResult.
 */
package com.teltelin.internal;

public interface ResultCallback {
    void onResult(Result.Error error);
}
