/*
 * Holds the parsed fields of a device registration response, many of them optional, together with
 * the asset list; matchedAsset links the top-view logo to one of those assets.
 */
package com.teltelin.internal

internal data class DeviceRegisterResponse(
    val responseType: ResponseType,
    val originEuropeanUnion: Boolean?,
    val content: String,
    val surveyId: String?,
    val mobileData: String,
    val assets: List<StoredPayload>,
    val backgroundColor: String,
    val shortSurvey: Boolean,
    val videoColor: String?,
    val hasAcceptedTerms: Boolean?,
    val mediationTopViewBackgroundColor: String?,
    val mediationTopViewSeparatorBackgroundColor: String?,
    val mediationTopViewTextColor: String?,
    val mediationTopViewLogo: String,
    val mediationBottomViewBackgroundColor: String?,
    val mediationBottomViewSeparatorBackgroundColor: String?,
    val mediationBottomViewTextColor: String?,
    val mediationTopViewProgressBackgroundColor: String?,
    val surveyLengthOfInterview: Int?,
    val surveyIncidenceRate: Int?,
    val surveyClass: String?,
    val rewardName: String?,
    val rewardValue: Int?,
    val errorHtmlContent: String?,
    val remainingCompletes: Int?,
    val surveyPrice: Int?,
    val videoVastContent: String?,
    val privacyPageUrl: String?
) {
    /**
     * Computed once at construction and, being declared in the body, left out of equals and
     * hashCode; an empty logo gives null without scanning, otherwise the first asset whose
     * cachePath equals the logo, or null if none matches.
     */
    val matchedAsset = if (mediationTopViewLogo.isNotEmpty()) {
        assets.firstOrNull { it.cachePath == mediationTopViewLogo }
    } else null
}
