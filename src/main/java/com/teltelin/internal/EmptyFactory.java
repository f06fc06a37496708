/*
 * A SurveyLifecycle that does nothing on attach or detach and returns a new FrameworkInfo on each
 * call.
 */
package com.teltelin.internal;

public final class EmptyFactory implements SurveyLifecycle {
    @Override
    public final void onAttach() {
    }

    @Override
    public final FrameworkInfo getViewState() {
        return new FrameworkInfo();
    }

    @Override
    public final void onDetach() {
    }
}
