/*
 * Contract for animating a FrameLayout from an AnimationSpec, then running an action.
 */
package com.teltelin.internal;

import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface AdAnimation {
    void animateLayout(FrameLayout view, AnimationSpec animation, Function0<Unit> action);
}
