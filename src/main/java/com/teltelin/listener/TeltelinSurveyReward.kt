package com.teltelin.listener

/**
 * Data class that carries both [TeltelinReward] data and optional
 * [TeltelinSurveyStats] data together in a single callback payload.
 *
 * The optional statistics fields accept `null` when the information is not
 * available for this completion.
 *
 * @property points Point value awarded for the completed survey.
 * @property currency Currency name.
 * @property cpa Cost per acquisition.
 * @property placementId The placement ID this reward is associated with.
 * @property surveyClass Classification of the survey (optional).
 * @property remainingCompletes Remaining completes for the survey (optional).
 * @property incidenceRate Incidence rate of the survey (optional).
 * @property lengthOfInterview Expected length of the interview (optional).
 */
data class TeltelinSurveyReward(
    override val points: Int,
    override val currency: String,
    override val cpa: Int,
    override val placementId: String,
    override val surveyClass: String?,
    override val remainingCompletes: Int?,
    override val incidenceRate: Int?,
    override val lengthOfInterview: Int?,
) : TeltelinReward, TeltelinSurveyStats
