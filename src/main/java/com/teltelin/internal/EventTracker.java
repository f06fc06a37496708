/*
 * Abstract base for tracking events on an OfferData subtype. It holds the FetchSurveyUseCase as an
 * AsyncRequest together with a ResultCallback. Subclasses supply the event, parameter and error
 * hooks and the active and enabled checks.
 */
package com.teltelin.internal;

import kotlin.Unit;

public abstract class EventTracker<T extends OfferData> {
    public final AsyncRequest callback;
    public final ResultCallback tracker;

    public abstract void onEvent(T t);

    public abstract void onEventWithParams(String key, String value, T t);

    public EventTracker(FetchSurveyUseCase fetchSurveyUseCase, ResultCallback resultCallback) {
        this.callback = fetchSurveyUseCase;
        this.tracker = resultCallback;
    }

    public abstract boolean isActive();

    public abstract boolean isEnabled();

    public abstract void onError(T t);
}
