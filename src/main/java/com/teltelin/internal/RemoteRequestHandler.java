package com.teltelin.internal;

/**
 * Event tracker for survey ads: every request carries the survey id, and ad must be a SurveyAd or
 * the cast throws ClassCastException.
 */
public final class RemoteRequestHandler extends EventTracker {

    public RemoteRequestHandler(FetchSurveyUseCase fetchSurveyUseCase, ResultCallback eventResolver) {
        super(fetchSurveyUseCase, eventResolver);
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void requestFetch(OfferData ad) {
        // Builds a hidden event for this survey and sends it with a new result handler.
        DeviceEventRequest request = new DeviceEventRequest.SurveyHidden(((SurveyAd) ad).surveyId, ((SurveyAd) ad).userIpAddress, ((SurveyAd) ad).requestUuid);
        callback.send(request, new ResultHandler(this));
    }

    @Override
    public final void requestSync(OfferData ad) {
        // Builds a viewed event for this survey and sends it the same way.
        DeviceEventRequest request = new DeviceEventRequest.SurveyViewed(((SurveyAd) ad).surveyId, ((SurveyAd) ad).userIpAddress, ((SurveyAd) ad).requestUuid);
        callback.send(request, new ResultHandler(this));
    }

    @Override
    public final void requestSend(String eventType, String errorMessage, OfferData ad) {
        // Builds a generic event that includes the survey id and the error message.
        DeviceEventRequest request = new DeviceEventRequest.GenericRequest(eventType, ((SurveyAd) ad).userIpAddress, ((SurveyAd) ad).requestUuid, ((SurveyAd) ad).surveyId, errorMessage);
        callback.send(request, new ResultHandler(this));
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
