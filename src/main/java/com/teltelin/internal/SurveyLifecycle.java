/*
 * Declares attach and detach callbacks and a getter for the current FrameworkInfo view state.
 */
package com.teltelin.internal;

public interface SurveyLifecycle {

    public void onAttach();

    public void onDetach();

    public FrameworkInfo getViewState();

}
