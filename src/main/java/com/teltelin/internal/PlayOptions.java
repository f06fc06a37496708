/*
 * Serializable value holding one muted flag; equality, hash and text are all derived from that
 * flag.
 */
package com.teltelin.internal;

import java.io.Serializable;

public final class PlayOptions implements Serializable {
    public final boolean muted;

    public PlayOptions(boolean muted) {
        this.muted = muted;
    }

    public final boolean getMuted() {
        return this.muted;
    }

    @Override
    public boolean equals(Object other) {
        // The same instance is equal at once. Otherwise only another PlayOptions with the same
        // flag is equal, and null never is.
        if (this != other) {
            if (other instanceof PlayOptions) {
                PlayOptions options = (PlayOptions) other;
                if (this.muted == options.muted) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // The hash is 1 when muted and 0 otherwise, which is consistent with equals comparing only
        // the flag.
        return this.muted ? 1 : 0;
    }

    @Override
    public String toString() {
        return "PlayOptions(muted=" + this.muted + ")";
    }
}
