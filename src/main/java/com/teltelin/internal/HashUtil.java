/*
 * Folds a string into a hash as (hashCode + hash) * prime, with int overflow wrapping.
 */
package com.teltelin.internal;

public final class HashUtil {
    public static int combineHash(String value, int hash, int prime) {
        return (value.hashCode() + hash) * prime;
    }
}
