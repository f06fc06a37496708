/*
 * Immutable ad request assembled with a fluent Builder that accepts only non-blank values and
 * trims them before storing.
 */
package com.teltelin.builder

class AdRequest private constructor(
    val clickId: String?,
    val requestUuid: String?,
    val surveyFormat: SurveyFormat?,
    val rewardInfo: RewardInfo?,

    ) {

    class Builder {
        private var clickId: String? = null
        private var requestUuid: String? = null
        private var surveyId: String? = null
        private var surveyFormat: SurveyFormat? = null
        private var rewardInfo: RewardInfo? = null


        /**
         * Blank click IDs are ignored, so an earlier non-blank value survives a later blank call.
         */
        fun clickId(clickId: String) = apply {
            if (clickId.isNotBlank()) this.clickId = clickId.trim()
        }

        fun requestUuid(requestUuid: String) = apply {
            if (requestUuid.isNotBlank()) this.requestUuid = requestUuid.trim()
        }


        fun surveyFormat(surveyFormat: SurveyFormat) = apply {
            this.surveyFormat = surveyFormat
        }

        fun rewardInfo(rewardInfo: RewardInfo) = apply {
            // Reward info is kept only when both signature and currency are non-blank, otherwise
            // any earlier reward info stays; for example a currency of " coins " is stored as
            // "coins".
            if (!rewardInfo.signature.isNullOrBlank() && !rewardInfo.currency.isNullOrBlank()) {
                this.rewardInfo = rewardInfo.copy(
                    currency = rewardInfo.currency.trim(),
                    signature = rewardInfo.signature.trim()
                )
            }
        }

        fun build() = AdRequest(clickId?.trim(), requestUuid, surveyFormat, rewardInfo)
    }
}
