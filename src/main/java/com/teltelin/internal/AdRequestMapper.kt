package com.teltelin.internal

internal class AdRequestMapper(
    private val sessionStore: SurveyLifecycle,
    private val configSource: ConfigSource,
    private val deviceInfo:IdProvider
) : RequestExecutor<AdRequestMapper.AdParams>() {

    override fun doExecute(p: AdParams?): Outcome<BaseParams> {
        // A null params object is reported as NotSupported rather than thrown.
        val params = p ?: return Outcome.Error.NotSupported
        val settings = configSource.getSettings()
        // Without successful settings no params are built.
        if (settings is Outcome.Success) {
            val configResponse = settings.data
            val initialized = sessionStore.getViewState()

            val updateParams = BaseParams(
                partnerId = params.config.apiKey,
                userId = configResponse.userId,
                surveyId = params.surveyId,
                requestUuid = params.requestUuid,
                appVersion = initialized.sdkVersion,
                testMode = params.config.testMode,
                clientId = deviceInfo.getAppId(),
                clickId = params.clickId,
                optOut = configResponse.optOut,
                ipAddress = params.config.ip,
                serverUrl = params.config.host,
                type = configResponse.type
            )
            return Outcome.Success(updateParams)
        }
        // Any non-success settings outcome is returned as is, cast to the BaseParams outcome type.
        return settings as Outcome<BaseParams>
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
