package com.teltelin.internal;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

/**
 * Loads an offerwall placement: device params, offerwall fetch, terms mapping, asset checks,
 * display load, then storing the placement. The first Error at any step is returned.
 */
public final class AnswerSubmitUseCase extends NotificationHandler {
    public final OfferLoader session;
    public final SessionStore pointsTracker;
    public final UseCase<TermsAcceptMapper.TermsParams, DeviceInfo> answerLoader;
    public final UseCase<PlacementRequest, DeviceRegisterRequestBaseParams> surveyLoader;
    public final UseCase<Unit, Unit> submitter;
    public final UseCase<String, Unit> errorReporter;
    public final AdDisplayer eventTracker;
    public final BatchUseCase<Asset, Unit> validator;

    public AnswerSubmitUseCase(OfferLoader session, SessionStore pointsTracker, TermsAcceptMapper answerLoader, OfferRequestHandler surveyLoader, EventHandler validator, OfferListLoader submitter, DismissAdHandler errorReporter, AdDisplayer eventTracker, FutureResultMerger coroutineScope) {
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
    public final Result2 submit(Object input) {
        PlacementRequest request = (PlacementRequest) input;
        Result2 result;
        if (request != null) {
            // Any earlier placement with this id is dropped first, so a failed load leaves none
            // stored.
            this.pointsTracker.remove(request.placementId);
            Result2<DeviceRegisterRequestBaseParams> deviceResult = this.surveyLoader.doExecute(request);
            if (deviceResult instanceof Result2.Success) {
                DeviceRegisterRequestBaseParams deviceParams = (DeviceRegisterRequestBaseParams) ((Result2.Success) deviceResult).data;
                OfferwallRequest offerwallRequest = new OfferwallRequest(deviceParams);
                Result2<DeviceRegisterResponse> offerWallResult = this.session.load(offerwallRequest);
                if (offerWallResult instanceof Result2.Success) {
                    DeviceRegisterResponse offers = (DeviceRegisterResponse) ((Result2.Success) offerWallResult).data;
                    String cdn = request.config.cdn;
                    String uuid = request.requestUuid;
                    String clickId = request.clickId;
                    Boolean hasAcceptedTerms = offers.hasAcceptedTerms;
                    // Both hasAcceptedTerms and errorHtmlContent must be present. Otherwise the
                    // whole response text is wrapped in an OfferwallMapError.
                    if (hasAcceptedTerms != null && offers.errorHtmlContent != null) {
                        UseCase<TermsAcceptMapper.TermsParams, DeviceInfo> local = this.answerLoader;
                        boolean accepted = hasAcceptedTerms;
                        result = local.doExecute(new TermsAcceptMapper.TermsParams(cdn, accepted));
                        if (result instanceof Result2.Success) {
                            DeviceInfo deviceInfo = (DeviceInfo) ((Result2.Success) result).data;
                            String adContent = offers.content;
                            String mobileData = offers.mobileData;
                            String videoColor = offers.videoColor;
                            // Missing colors fall back to fixed ARGB values, for example
                            // "#FFFFFFFF" for the mediation backgrounds.
                            if (videoColor == null) {
                                videoColor = "#FF000000";
                            }
                            boolean termsAccepted = offers.hasAcceptedTerms;
                            String mediationBgColor = offers.mediationTopViewBackgroundColor;
                            if (mediationBgColor == null) {
                                mediationBgColor = "#FFFFFFFF";
                            }
                            String separatorBgColor = offers.mediationTopViewSeparatorBackgroundColor;
                            if (separatorBgColor == null) {
                                separatorBgColor = "#FFE7EBEF";
                            }
                            String topViewTextColor = offers.mediationTopViewTextColor;
                            if (topViewTextColor == null) {
                                topViewTextColor = "#FF000000";
                            }
                            String bottomViewBgColor = offers.mediationBottomViewBackgroundColor;
                            if (bottomViewBgColor == null) {
                                bottomViewBgColor = "#FFFFFFFF";
                            }
                            String bottomViewSeparatorBgColor = offers.mediationBottomViewSeparatorBackgroundColor;
                            if (bottomViewSeparatorBgColor == null) {
                                bottomViewSeparatorBgColor = "#FFE7EBEF";
                            }
                            String bottomViewTextColor = offers.mediationBottomViewTextColor;
                            if (bottomViewTextColor == null) {
                                bottomViewTextColor = "#FF000000";
                            }
                            String progressColor = offers.mediationTopViewProgressBackgroundColor;
                            if (progressColor == null) {
                                progressColor = "#FFE44044";
                            }
                            List<Asset> assets = offers.assets;
                            Asset asset = offers.matchedAsset;
                            String errorHtml = offers.errorHtmlContent;
                            String backgroundColor = offers.backgroundColor;
                            OfferwallAdModel adModel = new OfferwallAdModel(backgroundColor, adContent, mobileData, videoColor, termsAccepted, mediationBgColor, separatorBgColor, topViewTextColor, bottomViewBgColor, bottomViewSeparatorBgColor, bottomViewTextColor, progressColor, asset, errorHtml, assets, deviceInfo, uuid, clickId);
                            result = new Result2.Success<>(adModel);
                        } else if (!(result instanceof Result2.Error)) {
                            throw new NoWhenBranchMatchedException();
                        }
                    } else {
                        String description = offers.toString();
                        result = new Result2.Error.OfferwallMapError(description);
                    }

                    if (result instanceof Result2.Success) {
                        OfferwallAdModel adModel = (OfferwallAdModel) ((Result2.Success) result).data;
                        // Checks every asset; any Error stops the flow before display.
                        result = this.validator.runAll(adModel.assets);
                        if (!(result instanceof Result2.Error)) {
                            OfferwallAdUnit adUnit = new OfferwallAdUnit(adModel);
                            String placementId = request.placementId;
                            OfferwallPlacement placement = new OfferwallPlacement(placementId, adUnit);
                            AdDisplayer displayer = this.eventTracker;
                            String content = adModel.content;
                            result = displayer.load(placementId, new Resource.StringResource(content), adModel);
                            if (!(result instanceof Result2.Error)) {
                                // The placement is stored only after the display load succeeds.
                                this.pointsTracker.put(placement);
                                result = this.submitter.doExecute((Unit) null);
                                if (result instanceof Result2.Success) {
                                    result = new Result2.Success<>(placement);
                                } else {
                                    if (!(result instanceof Result2.Error)) {
                                        throw new NoWhenBranchMatchedException();
                                    }

                                    // When the final step fails, the placement id is reported and
                                    // the step's Error is returned; the stored placement is not
                                    // removed here.
                                    this.errorReporter.doExecute(placementId);
                                }
                            }
                        }
                    } else if (!(result instanceof Result2.Error)) {
                        throw new NoWhenBranchMatchedException();
                    }
                } else {
                    if (!(offerWallResult instanceof Result2.Error)) {
                        throw new NoWhenBranchMatchedException();
                    }

                    result = offerWallResult;
                }
            } else {
                if (!(deviceResult instanceof Result2.Error)) {
                    throw new NoWhenBranchMatchedException();
                }

                result = deviceResult;
            }
        } else {
            // A null input is answered with NotSupported instead of throwing.
            result = Result2.Error.NotSupported.INSTANCE;
        }

        return result;
    }
}
