/*
 * Loads an offerwall placement as a chain of Result-returning steps, where the first Error stops
 * the chain and becomes the returned result. run clears any placement stored for the id, then
 * builds device parameters and loads the offerwall response. It maps that response, through the
 * terms step, into an OfferwallAdModel, validates the model's assets and loads its content into
 * the displayer. It then stores the placement and runs the final submit step. A Success carries
 * the OfferwallPlacement, and a step result that is neither Success nor Error throws
 * NoWhenBranchMatchedException.
 */
package com.teltelin.internal;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class OfferwallLoadUseCase extends AsyncRequest<PlacementRequest, OfferwallPlacement> {
    public final OfferLoader session;
    public final SessionStore pointsTracker;
    public final UseCase<TermsAcceptMapper.TermsParams, TermsAcceptanceRequest> answerLoader;
    public final UseCase<PlacementRequest, DeviceRegisterRequestBaseParams> surveyLoader;
    public final UseCase<Unit, Unit> submitter;
    public final UseCase<String, Unit> errorReporter;
    public final AdDisplayer eventTracker;
    public final SequenceRunner<StoredPayload, Unit> validator;

    /**
     * run reads the collaborators in a fixed order: pointsTracker, surveyLoader, session,
     * answerLoader, validator, eventTracker, pointsTracker again, submitter and, only when the
     * submit step fails, errorReporter.
     */
    public OfferwallLoadUseCase(OfferLoader session, SessionStore pointsTracker, TermsAcceptMapper answerLoader, OfferRequestHandler surveyLoader, EventHandler validator, OfferListLoader submitter, DismissAdHandler errorReporter, AdDisplayer eventTracker, FutureResultMerger coroutineScope) {
        super(coroutineScope);
        this.session = session;
        this.pointsTracker = pointsTracker;
        this.answerLoader = answerLoader;
        this.surveyLoader = surveyLoader;
        this.validator = validator;
        this.submitter = submitter;
        this.errorReporter = errorReporter;
        this.eventTracker = eventTracker;
    }

    @Override
    public final Result run(PlacementRequest request) {
        Result result;
        // A null request yields Result.Error.NotSupported without touching any collaborator.
        if (request != null) {
            // Drops any placement stored earlier under this id, so a run that fails leaves nothing
            // stored for it, because the put below happens only after validation and display
            // loading succeed.
            this.pointsTracker.remove(request.getPlacementId());
            // Step one turns the request into device parameters; an Error here is returned
            // unchanged.
            Result<DeviceRegisterRequestBaseParams> deviceResult = this.surveyLoader.doExecute(request);
            if (deviceResult instanceof Result.Success) {
                DeviceRegisterRequestBaseParams deviceParams = (DeviceRegisterRequestBaseParams) ((Result.Success) deviceResult).getData();
                OfferwallRequest offerwallRequest = new OfferwallRequest(deviceParams);
                // Step two loads the offerwall response for those parameters; an Error is again
                // returned unchanged.
                Result<DeviceRegisterResponse> offerWallResult = this.session.load(offerwallRequest);
                if (offerWallResult instanceof Result.Success) {
                    DeviceRegisterResponse offers = (DeviceRegisterResponse) ((Result.Success) offerWallResult).getData();
                    String cdn = request.getConfig().getHost();
                    String uuid = request.getRequestUuid();
                    String clickId = request.getClickId();
                    Boolean hasAcceptedTerms = offers.getHasAcceptedTerms();
                    // The terms step runs only when the response has both an accepted-terms flag
                    // and error HTML. If either is null, the response's toString becomes the text
                    // of an OfferwallMapError.
                    if (hasAcceptedTerms != null && offers.getErrorHtmlContent() != null) {
                        UseCase<TermsAcceptMapper.TermsParams, TermsAcceptanceRequest> local = this.answerLoader;
                        boolean accepted = hasAcceptedTerms;
                        // TermsParams pairs the config host with the flag. Its Success data is the
                        // TermsAcceptanceRequest stored in the model, and an Error falls through
                        // to the checks below.
                        result = local.doExecute(new TermsAcceptMapper.TermsParams(cdn, accepted));
                        if (result instanceof Result.Success) {
                            TermsAcceptanceRequest deviceInfo = (TermsAcceptanceRequest) ((Result.Success) result).getData();
                            String adContent = offers.getContent();
                            String mobileData = offers.getMobileData();
                            String videoColor = offers.getVideoColor();
                            // Each missing color below is replaced by a fixed ARGB hex default.
                            // The other fields, such as background color, content and mobile data,
                            // are passed on as received, null included.
                            if (videoColor == null) {
                                videoColor = "#FF000000";
                            }
                            // The guard above already required this flag to be non-null, so
                            // unboxing it does not throw.
                            boolean termsAccepted = offers.getHasAcceptedTerms();
                            String mediationBgColor = offers.getMediationTopViewBackgroundColor();
                            if (mediationBgColor == null) {
                                mediationBgColor = "#FFFFFFFF";
                            }
                            String separatorBgColor = offers.getMediationTopViewSeparatorBackgroundColor();
                            if (separatorBgColor == null) {
                                separatorBgColor = "#FFE7EBEF";
                            }
                            String topViewTextColor = offers.getMediationTopViewTextColor();
                            if (topViewTextColor == null) {
                                topViewTextColor = "#FF000000";
                            }
                            String bottomViewBgColor = offers.getMediationBottomViewBackgroundColor();
                            if (bottomViewBgColor == null) {
                                bottomViewBgColor = "#FFFFFFFF";
                            }
                            String bottomViewSeparatorBgColor = offers.getMediationBottomViewSeparatorBackgroundColor();
                            if (bottomViewSeparatorBgColor == null) {
                                bottomViewSeparatorBgColor = "#FFE7EBEF";
                            }
                            String bottomViewTextColor = offers.getMediationBottomViewTextColor();
                            if (bottomViewTextColor == null) {
                                bottomViewTextColor = "#FF000000";
                            }
                            String progressColor = offers.getMediationTopViewProgressBackgroundColor();
                            if (progressColor == null) {
                                progressColor = "#FFE44044";
                            }
                            List<StoredPayload> assets = offers.getAssets();
                            StoredPayload asset = offers.getMatchedAsset();
                            String errorHtml = offers.getErrorHtmlContent();
                            String backgroundColor = offers.getBackgroundColor();
                            // The request UUID and click id come from the request, not the
                            // response, and are the last two model arguments.
                            OfferwallAdModel adModel = new OfferwallAdModel(backgroundColor, adContent, mobileData, videoColor, termsAccepted, mediationBgColor, separatorBgColor, topViewTextColor, bottomViewBgColor, bottomViewSeparatorBgColor, bottomViewTextColor, progressColor, asset, errorHtml, assets, deviceInfo, uuid, clickId);
                            result = new Result.Success<>(adModel);
                        } else if (!(result instanceof Result.Error)) {
                            throw new NoWhenBranchMatchedException();
                        }
                    } else {
                        String description = offers.toString();
                        result = new Result.Error.OfferwallMapError(description);
                    }

                    // From here result is reused: each step's Result replaces it, and the first
                    // Error stays as the value returned at the end.
                    if (result instanceof Result.Success) {
                        OfferwallAdModel adModel = (OfferwallAdModel) ((Result.Success) result).getData();
                        // Validation replaces result. Only whether it is an Error matters, and its
                        // Success data is never read.
                        result = this.validator.runAll(adModel.getAssets());
                        if (!(result instanceof Result.Error)) {
                            OfferwallAdUnit adUnit = new OfferwallAdUnit(adModel);
                            String placementId = request.getPlacementId();
                            OfferwallPlacement placement = new OfferwallPlacement(placementId, adUnit);
                            AdDisplayer displayer = this.eventTracker;
                            String content = adModel.getContent();
                            // The model's content string is loaded for this placement id as a
                            // StringResource. An Error here returns before the placement is
                            // stored.
                            result = displayer.load(placementId, new Resource.StringResource(content), adModel);
                            if (!(result instanceof Result.Error)) {
                                // The placement is stored before the submit step and stays stored
                                // if that step fails.
                                this.pointsTracker.put(placement);
                                // The submit step takes no input, so a null Unit is passed.
                                result = this.submitter.doExecute((Unit) null);
                                if (result instanceof Result.Success) {
                                    // This is the only branch that turns the run into a Success,
                                    // carrying the placement built above.
                                    result = new Result.Success<>(placement);
                                } else {
                                    if (!(result instanceof Result.Error)) {
                                        throw new NoWhenBranchMatchedException();
                                    }

                                    // On submit failure the placement id goes to the error
                                    // reporter, whose own result is ignored, and the submitter's
                                    // Error is returned.
                                    this.errorReporter.doExecute(placementId);
                                }
                            }
                        }
                    } else if (!(result instanceof Result.Error)) {
                        throw new NoWhenBranchMatchedException();
                    }
                } else {
                    if (!(offerWallResult instanceof Result.Error)) {
                        throw new NoWhenBranchMatchedException();
                    }

                    result = offerWallResult;
                }
            } else {
                if (!(deviceResult instanceof Result.Error)) {
                    throw new NoWhenBranchMatchedException();
                }

                result = deviceResult;
            }
        } else {
            result = Result.Error.NotSupported.INSTANCE;
        }

        return result;
    }
}
