/*
 * Runs a one-shot ViewPropertyAnimator on a FrameLayout from an AnimationSpec: it applies the
 * duration, an optional target alpha and an optional slide-in from one side, then invokes the
 * caller's action when the animation ends. animateLayout wraps the Function0 in an ActionLambda
 * and delegates to runAnimation.
 */
package com.teltelin.internal;

import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AdAnimator implements AdAnimation {
    public static final AdAnimator instance = new AdAnimator();

    public static void runAnimation(FrameLayout view, AnimationSpec animSettings, ActionLambda action) {
        Function0 endAction = action;
        ViewPropertyAnimator animator = view.animate();
        Long duration = animSettings.durationMillis;
        // A null duration falls back to 700 ms.
        animator.setDuration(duration != null ? duration.longValue() : 700L);
        Number alpha = animSettings.alpha;
        if (alpha != null) {
            animator.alpha(alpha.floatValue());
        }

        AnimationSpec.Side side = animSettings.side;
        if (side != null) {
            // Start just outside the given edge and slide in to x = 0.
            view.setX(side == AnimationSpec.Side.RIGHT ? view.getWidth() : -(float) view.getWidth());
            animator.x(0.0F);
        }

        // withEndAction runs only when the animation ends normally, not when it is cancelled.
        animator.withEndAction(() -> runEndAction(endAction));
        animator.start();
    }

    public static final void runEndAction(Function0 action) {
        action.invoke();
    }

    @Override
    public final void animateLayout(FrameLayout view, AnimationSpec animation, Function0<Unit> action) {
        runAnimation(view, animation, new ActionLambda(action));
    }
}
