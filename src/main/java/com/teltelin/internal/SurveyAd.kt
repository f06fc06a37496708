/*
 * Holds one survey offer and exposes it through OfferData and RewardedInfoSource, using getters
 * that read the constructor fields on every access. The reward info it builds combines the reward
 * and survey statistics with a placement id passed in by the caller, so one offer can report under
 * different placements.
 */
package com.teltelin.internal

import com.teltelin.listener.TeltelinRewardedInfo
import com.teltelin.listener.TeltelinRewardedSurveyInfo

/**
 * Survey offer model; the fields below back the RewardedInfoSource and OfferData properties through fixed
 * mappings that do not follow their names.
 */
data class SurveyAd(
    val backgroundColor: String,
    val content: String,
    val mobileData: String,
    val videoColor: String,
    val hasAcceptedTerms: Boolean,
    val mediationTopViewBackgroundColor: String,
    val mediationTopViewSeparatorBackgroundColor: String,
    val mediationTopViewTextColor: String,
    val mediationBottomViewBackgroundColor: String,
    val mediationBottomViewSeparatorBackgroundColor: String,
    val mediationBottomViewTextColor: String,
    val mediationTopViewProgressBackgroundColor: String,
    val mediationTopLogoAsset: StoredPayload?,
    val errorHtmlContent: String,
    val assets: List<StoredPayload>,
    override val deviceInfo: TermsAcceptanceRequest,
    val requestUuid: String?,
    val clickId: String?,
    val surveyId: String,
    val shortSurvey: Boolean,
    val surveyPrice: Int,
    val surveyLengthOfInterview: Int?,
    val surveyIncidenceRate: Int?,
    val surveyClass: String?,
    val rewardName: String,
    val rewardValue: Int,
    val remainingCompletes: Int?
) : OfferData, RewardedInfoSource {

    /**
     * These are computed getters, not stored copies, so a copy() that changes a backing field
     * changes the exposed property too.
     */
    override val title: String get() = mobileData
    override val description: String get() = mediationBottomViewTextColor
    /**
     * This is nullable because mediationTopLogoAsset is, and a null asset comes back as a null
     * rewardAmount.
     */
    override val rewardAmount: StoredPayload? get() = mediationTopLogoAsset
    override val category: String get() = videoColor
    /**
     * This is null whenever clickId is null.
     */
    override val imageUrl: String? get() = clickId
    /**
     * The same list instance held in assets is returned.
     */
    override val items: List<StoredPayload> get() = assets
    override val currency: String get() = mediationBottomViewBackgroundColor
    override val clickUrl: String get() = mediationBottomViewSeparatorBackgroundColor
    override val status: String get() = mediationTopViewProgressBackgroundColor
    override val locale: String get() = errorHtmlContent
    override val trackingUrl: String get() = mediationTopViewTextColor
    override val subtitle: String get() = mediationTopViewBackgroundColor
    override val expiry: String get() = mediationTopViewSeparatorBackgroundColor
    /**
     * This is null whenever requestUuid is null.
     */
    override val format: String? get() = requestUuid
    /**
     * VastVideoRewardedAd maps placement to its content field in the same way.
     */
    override val placement: String get() = content

    /**
     * Argument order must match the TeltelinRewardedSurveyInfo constructor; nullable survey stats
     * pass through unchanged, including null.
     */
    override fun getRewardedInfo(placementId: String): TeltelinRewardedInfo {
        // Only placementId comes from the argument. surveyId, clickId and requestUuid are not part
        // of the returned info.
        return TeltelinRewardedSurveyInfo(
            rewardValue,
            rewardName,
            surveyPrice,
            placementId,
            surveyClass,
            remainingCompletes,
            surveyIncidenceRate,
            surveyLengthOfInterview
        )
    }
}
