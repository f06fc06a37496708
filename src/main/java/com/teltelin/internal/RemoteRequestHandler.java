/*
 * Reports survey ad events by building SurveyRequest values from a SurveyAd's survey id, request
 * UUID and click id, then running each one through callback with a ResultHandler for this handler.
 * onEvent sends SurveyHidden, onError sends SurveyViewed, and onEventWithParams sends a
 * GenericRequest with the event type and the error message. Both flags return true.
 */
package com.teltelin.internal;

public final class RemoteRequestHandler extends EventTracker<OfferData> {

    public RemoteRequestHandler(FetchSurveyUseCase fetchSurveyUseCase, ResultCallback eventResolver) {
        super(fetchSurveyUseCase, eventResolver);
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    /**
     * Each OfferData passed in must be a SurveyAd, or the cast throws ClassCastException.
     */
    @Override
    public final void onEvent(OfferData ad) {
        SurveyRequest request = new SurveyRequest.SurveyHidden(((SurveyAd) ad).getSurveyId(), ((SurveyAd) ad).getRequestUuid(), ((SurveyAd) ad).getClickId());
        callback.execute(request, new ResultHandler(this));
    }

    @Override
    public final void onError(OfferData ad) {
        SurveyRequest request = new SurveyRequest.SurveyViewed(((SurveyAd) ad).getSurveyId(), ((SurveyAd) ad).getRequestUuid(), ((SurveyAd) ad).getClickId());
        callback.execute(request, new ResultHandler(this));
    }

    @Override
    public final void onEventWithParams(String eventType, String errorMessage, OfferData ad) {
        SurveyRequest request = new SurveyRequest.GenericRequest(eventType, ((SurveyAd) ad).getRequestUuid(), ((SurveyAd) ad).getClickId(), ((SurveyAd) ad).getSurveyId(), errorMessage);
        callback.execute(request, new ResultHandler(this));
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
