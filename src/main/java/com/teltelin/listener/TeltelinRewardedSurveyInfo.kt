/*
 * Immutable rewarded-survey offer serving as both TeltelinRewardedInfo and TeltelinSurveyStats;
 * the four statistics after placement are nullable, so any of them may be absent.
 */
package com.teltelin.listener

public data class TeltelinRewardedSurveyInfo(
    override val points: Int,
    override val currency: String,
    override val cpa: Int,
    override val placement: String,
    override val surveyClass: String?,
    override val remainingCompletes: Int?,
    override val incidenceRate: Int?,
    override val lengthOfInterview: Int?
): TeltelinRewardedInfo, TeltelinSurveyStats
