/*
 * Use case that turns caller-supplied ad parameters into BaseParams by merging them with stored
 * settings, the current view state and a device-info value. Settings are fetched first; only a
 * successful settings result produces parameters, and otherwise that result is handed back
 * unchanged.
 */
package com.teltelin.internal

internal class AdRequestMapper(
    private val sessionStore: SurveyLifecycle,
    private val configSource: ConfigStore,
    private val deviceInfo:IdProvider
) : UseCase<AdRequestMapper.AdParams, BaseParams>() {

    override fun doExecute(p: AdParams?): Result<BaseParams> {
        // Null input is rejected with NotSupported before any store is read.
        val params = p ?: return Result.Error.NotSupported
        val settings = configSource.getSettings()
        if (settings is Result.Success) {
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
            return Result.Success(updateParams)
        }
        // Reached only for non-success settings results, which are re-typed and returned so the
        // caller sees the original error.
        return settings as Result<BaseParams>
    }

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
