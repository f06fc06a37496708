/*
 * Turns a PlacementRequest into DeviceRegisterRequestBaseParams. It first loads base params
 * through the mapper use case, then calls onAttach on the survey lifecycle, and finally combines
 * the device from SdkInfo, the base params and the fields of the request and its config. A null
 * request yields NotSupported, and a failed base-param load is passed through as is.
 */
package com.teltelin.internal;

public final class OfferRequestHandler extends UseCase<PlacementRequest, DeviceRegisterRequestBaseParams> {

    public final UseCase<AdRequestMapper.AdParams, BaseParams> offerLoader;
    public final SdkInfo config;

    public final SurveyLifecycle userStore;

    public    OfferRequestHandler(SdkInfo config, AdRequestMapper offerLoader, SurveyLifecycle userStore) {
        this.config = config;
        this.offerLoader = offerLoader;
        this.userStore = userStore;
    }


    @Override
    public final  Result<DeviceRegisterRequestBaseParams> doExecute(PlacementRequest params) {

        // A null request never reaches the mapper or the lifecycle; it falls through to
        // NotSupported.
        if (params != null) {


            //load base params
            Result baseParamsResult = this.offerLoader.execute(new AdRequestMapper.AdParams(params.getConfig(), params.getClickId(), params.getRequestUuid(), params.getSurveyId()));

            // A failed base-param load is returned as is, and onAttach is then not
            // called.
            if (baseParamsResult instanceof Result.Error) {
                return baseParamsResult;
            }

            // Runs only after the base params loaded successfully, and before the result object is
            // built.
            this.userStore.onAttach();

            //map to offer register
            return new Result.Success<>(new DeviceRegisterRequestBaseParams(

                        this.config.getDevice(),
                        (BaseParams) ((Result.Success) baseParamsResult).getData(),
                        params.getConfig().getPlatform(),
                        "googleplay",
                        params.getPlacementId(),
                        params.getSurveyFormat(),
                                params.getRewardInfo(),
                        params.getConfig().getUserProperties(),
                        params.getConfig().getAdditionalParams()
                    )
                );


        } else {


            return Result.Error.NotSupported.INSTANCE;
        }
    }
}
