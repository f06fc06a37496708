/*
 * Singleton marker for a not-ready state, equal to any NotReadyState instance and with a fixed
 * hash code.
 */
package com.teltelin.internal;

public final class NotReadyState {

    public static final NotReadyState INSTANCE = new NotReadyState();

    @Override
    public final String toString() {
        return "NotReady";
    }

    @Override
    public final boolean equals(Object other) {

        if (this == other) {
            return true;
        } else {
            return other instanceof NotReadyState;
        }

    }

    @Override
    public final int hashCode() {
        // The constant keeps the hash equal across all instances that equals treats as the same.
        return -983189122;
    }
}
