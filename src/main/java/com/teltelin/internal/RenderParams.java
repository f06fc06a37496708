/*
 * Immutable value holding release mode, platform and advertising opt-out, with equality and
 * hashing over all three fields.
 */
package com.teltelin.internal;

import com.teltelin.builder.Platform;

public final class RenderParams {

    public RenderParams(boolean releaseMode, Platform platform, boolean advertisingOptOut) {
        this.releaseMode = releaseMode;
        this.platform = platform;
        this.advertisingOptOut = advertisingOptOut;
    }

    public final boolean releaseMode;
    public final Platform platform;
    public final boolean advertisingOptOut;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof RenderParams)) {
            return false;
        } else {
            RenderParams renderParams = (RenderParams) o;
            // Platform is compared by reference, so two params are equal only when they hold the
            // same Platform object.
            return (this.releaseMode != renderParams.releaseMode) ? false :
                    ((this.platform != renderParams.platform) ? false :
                            this.advertisingOptOut == renderParams.advertisingOptOut);
        }
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier combination; for example, false, a platform hashing to h,
        // and true give (0*31 + h)*31 + 1 = 31h + 1. platform must be non-null here.
        return ((((this.releaseMode ? 1 : 0) * 31) + this.platform.hashCode()) * 31) +
                (this.advertisingOptOut ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "Params(releaseMode=" + this.releaseMode + ", platform=" + this.platform + ", advertisingOptOut=" + this.advertisingOptOut + ")";
    }
}
