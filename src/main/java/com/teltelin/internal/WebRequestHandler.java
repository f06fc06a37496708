/*
 * Offerwall counterpart of the survey handler: it builds SessionHidden, SessionViewed or
 * GenericRequest values from an OfferwallAdModel's request UUID and click id, then runs them
 * through callback. There is no survey id, so GenericRequest receives null in its place. Both
 * flags return false.
 */
package com.teltelin.internal;

public final class WebRequestHandler extends EventTracker<OfferData> {

    public WebRequestHandler(FetchSurveyUseCase fetchSurveyUseCase, ResultCallback eventResolver) {
        super(fetchSurveyUseCase, eventResolver);
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    /**
     * Each OfferData passed in must be an OfferwallAdModel, or the cast throws ClassCastException.
     */
    @Override
    public final void onEvent(OfferData ad) {
        SurveyRequest request = new SurveyRequest.SessionHidden(((OfferwallAdModel) ad).getRequestUuid(), ((OfferwallAdModel) ad).getClickId());
        callback.execute(request, new ResultHandler(this));
    }

    @Override
    public final void onError(OfferData ad) {
        SurveyRequest request = new SurveyRequest.SessionViewed(((OfferwallAdModel) ad).getRequestUuid(), ((OfferwallAdModel) ad).getClickId());
        callback.execute(request, new ResultHandler(this));
    }

    @Override
    public final void onEventWithParams(String eventType, String errorMessage, OfferData ad) {
        SurveyRequest request = new SurveyRequest.GenericRequest(eventType, ((OfferwallAdModel) ad).getRequestUuid(), ((OfferwallAdModel) ad).getClickId(), null, errorMessage);
        callback.execute(request, new ResultHandler(this));
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
