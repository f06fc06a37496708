package com.teltelin.internal

internal class AdRequestMapper(
    private val sessionStore: SurveyLifecycle,
    private val configSource: ConfigStore,
    private val deviceInfo:IdProvider
) : UseCase<AdRequestMapper.AdParams, BaseParams>() {

    override fun doExecute(p: AdParams?): Result2<BaseParams> {
        // A null params object is reported as NotSupported rather than thrown.
        val params = p ?: return Result2.Error.NotSupported
        val settings = configSource.getSettings()
        // Without successful settings no params are built.
        if (settings is Result2.Success) {
            val configResponse = settings.data
            val initialized = sessionStore.getViewState()

            val updateParams = BaseParams(
                apiKey = params.config.apiKey,
                deviceId = configResponse.userId,
                surveyId = params.surveyId,
                requestUuid = params.requestUuid,
                sdkVersion = initialized.sdkVersion,
                debug = params.config.testMode,
                timestamp = deviceInfo.getAppId(),
                clickId = params.clickId,
                optOut = configResponse.optOut,
                ip = params.config.ip,
                host = params.config.host,
                identifierType = configResponse.type
            )
            return Result2.Success(updateParams)
        }
        // Any non-success settings outcome is returned as is, cast to the BaseParams outcome type.
        return settings as Result2<BaseParams>
    }

    /**
     * toString prints the label Params.
     */
    data class AdParams(
        val config: SdkConfiguration,
        val clickId: String?,
        val requestUuid: String?,
        val surveyId: String?,
    ) {
        override fun toString() =
            "Params(config=$config, clickId=$clickId, requestUuid=$requestUuid, surveyId=$surveyId)"
    }
}
