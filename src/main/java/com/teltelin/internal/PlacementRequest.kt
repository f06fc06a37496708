package com.teltelin.internal

import com.teltelin.builder.RewardInfo
import com.teltelin.builder.SurveyFormat

/**
 * Data class containing the parameters of a placement request.
 *
 * @property config SDK configuration.
 * @property placementId The unique identifier for the ad placement.
 * @property clickId The click identifier for tracking.
 * @property requestUuid Unique request identifier.
 * @property surveyFormat Survey format.
 * @property rewardInfo Reward configuration for surveys.
 * @property surveyId Survey identifier (optional).
 */
internal data class PlacementRequest(
    val config: SdkConfiguration,
    val placementId: String,
    val clickId: String?,
    val requestUuid: String?,
    val surveyFormat: SurveyFormat?,
    val rewardInfo: RewardInfo?,
    val surveyId: String? = null
)
