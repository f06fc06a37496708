package com.teltelin.internal;

import android.widget.FrameLayout;

/**
 * Animates a view according to a spec, then runs the given action.
 */
public interface AdAnimation {
    void animateLayout(FrameLayout view, AnimationSpec animation, EmptyAction action);
}
