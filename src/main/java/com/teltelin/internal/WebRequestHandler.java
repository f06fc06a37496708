package com.teltelin.internal;

/**
 * Event tracker for offerwall sessions: ad must be an OfferwallAdModel, and requests carry no
 * survey id.
 */
public final class WebRequestHandler extends EventTracker {

    public WebRequestHandler(FetchSurveyUseCase fetchSurveyUseCase, ResultCallback eventResolver) {
        super(fetchSurveyUseCase, eventResolver);
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void requestFetch(OfferData ad) {
        // Hidden session event, built from the IP address and the request uuid.
        DeviceEventRequest request = new DeviceEventRequest.SessionHidden(((OfferwallAdModel) ad).userIpAddress, ((OfferwallAdModel) ad).requestUuid);
        callback.send(request, new ResultHandler(this));
    }

    @Override
    public final void requestSync(OfferData ad) {
        DeviceEventRequest request = new DeviceEventRequest.SessionViewed(((OfferwallAdModel) ad).userIpAddress, ((OfferwallAdModel) ad).requestUuid);
        callback.send(request, new ResultHandler(this));
    }

    @Override
    public final void requestSend(String eventType, String errorMessage, OfferData ad) {
        // The survey id slot is null because offerwall sessions have none.
        DeviceEventRequest request = new DeviceEventRequest.GenericRequest(eventType, ((OfferwallAdModel) ad).userIpAddress, ((OfferwallAdModel) ad).requestUuid, null, errorMessage);
        callback.send(request, new ResultHandler(this));
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
