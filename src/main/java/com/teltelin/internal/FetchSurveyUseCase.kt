/*
 * Resolves ad data for a survey request through the gateway, then sends a reward request built
 * from the normalized endpoint. Gateway errors are returned unchanged, and missing params return
 * NotSupported.
 */
package com.teltelin.internal

internal class FetchSurveyUseCase(
    private val api: PageLoader,
    private val deviceInfo: PlacementHolder,
    private val gateway: AdRequestMapper,
    context: FutureResultMerger
) : AsyncRequest<SurveyRequest, Unit>(context) {

    override fun run(params: SurveyRequest?): Result<Unit> {
        val data = params ?: return Result.Error.NotSupported
        return when (val adResult = gateway.doExecute(AdRequestMapper.AdParams(deviceInfo.placement, data.clickId, data.requestUuid, data.surveyId))) {
            is Result.Success -> {
                val ad = adResult.data
                // Strips one leading slash and any query, so "/device/set/survey/received?a=1"
                // becomes "device/set/survey/received".
                val path = data.endpoint.let {
                    val withoutSlash = it.removePrefix("/")
                    withoutSlash.substringBefore("?")
                }
                return api.loadReward(
                    SendToServerRequest(path, data.additionalBody, ad)
                )
            }

            is Result.Error -> adResult
        }
    }
}
