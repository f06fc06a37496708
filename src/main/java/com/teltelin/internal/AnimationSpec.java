package com.teltelin.internal;

/**
 * What AdAnimator animates: the target alpha, the duration, and an edge to slide in from.
 */
public final class AnimationSpec {
    public enum Side { LEFT, RIGHT }

    public final Float alpha;
    public final Long durationMillis;
    public final Side side;

    /**
     * This constructor always leaves side null. alpha and durationMillis are boxed, so either may
     * also be null.
     */
    public AnimationSpec(Float alpha, Long durationMillis) {
        this.alpha = alpha;
        this.durationMillis = durationMillis;
        this.side = null;
    }
}
