/*
 * Starts rewarded and offerwall loads for a placement. Blank ids are rejected at once; otherwise a
 * PlacementRequest is built from the configuration and the AdRequest and handed to the matching
 * AsyncRequest. On success the result goes to the app listener, which may be null. An error goes
 * first to errorReporter, and its teltelinException then goes to a failure callback.
 */
package com.teltelin.internal

import com.teltelin.builder.AdRequest
import com.teltelin.listener.TeltelinException
import com.teltelin.listener.TeltelinOfferwallLoadListener
import com.teltelin.listener.TeltelinRewardedLoadListener

internal class TeltelinAdLoader(
    private val rewardedLoader: AsyncRequest<PlacementRequest, RewardedPlacement>,
    private val offerwallLoader: AsyncRequest<PlacementRequest, OfferwallPlacement>,
    private val errorReporter: ResultCallback,
) : OfferwallLoader {

    /**
     * Reporting comes before the callback, so errorReporter has each failure even if the callback
     * throws.
     */
    private fun notifyLoadFailure(
        error: Result.Error,
        callback: (TeltelinException) -> Unit,
    ) {
        errorReporter.onResult(error)
        callback(error.teltelinException)
    }

    override fun loadRewarded(
        config: SdkConfiguration,
        placementId: String,
        adRequest: AdRequest,
        appCallback: TeltelinRewardedLoadListener?,
    ) {
        // Blank means empty or whitespace only, for example "  ". Such ids fail at once with
        // EmptyPlacementId, no request is made and errorReporter is not told.
        if (placementId.isBlank()) {
            appCallback?.onRewardedLoadFailed(placementId, TeltelinException.EmptyPlacementId)
            return
        }
        // loadOfferwall builds this same request from adRequest, so a new AdRequest field must be
        // added to both methods.
        val request = PlacementRequest(
            config = config,
            placementId = placementId,
            clickId = adRequest.clickId,
            requestUuid = adRequest.requestUuid,
            surveyFormat = adRequest.surveyFormat,
            rewardInfo = adRequest.rewardInfo,
        )
        rewardedLoader.execute(request) { result ->
            when (result) {
                is Result.Success -> appCallback?.onRewardedLoaded(
                    placementId,
                    result.data.adUnit.adModel.getRewardedInfo(placementId),
                )
                is Result.Error -> notifyLoadFailure(result) {
                    appCallback?.onRewardedLoadFailed(placementId, it)
                }
            }
        }
    }

    override fun loadOfferwall(
        config: SdkConfiguration,
        placementId: String,
        adRequest: AdRequest,
        appCallback: TeltelinOfferwallLoadListener?,
    ) {
        if (placementId.isBlank()) {
            appCallback?.onOfferwallLoadFailed(placementId, TeltelinException.EmptyPlacementId)
            return
        }
        val request = PlacementRequest(
            config = config,
            placementId = placementId,
            clickId = adRequest.clickId,
            requestUuid = adRequest.requestUuid,
            surveyFormat = adRequest.surveyFormat,
            rewardInfo = adRequest.rewardInfo,
        )
        // Unlike loadRewarded, success passes only the placement id, and a failure goes through
        // OfferwallLoadFailureLambda.
        offerwallLoader.execute(request) { result ->
            when (result) {
                is Result.Success -> appCallback?.onOfferwallLoaded(placementId)
                is Result.Error -> notifyLoadFailure(result, OfferwallLoadFailureLambda(appCallback, placementId))
            }
        }
    }
}
