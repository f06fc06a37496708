/*
 * Holds one survey's payout and reward; the nullable metrics may be absent.
 */
package com.teltelin.internal

data class SurveyInfo(
    val surveyCPA: Int,
    val surveyIR: Int?,
    val surveyLOI: Int?,
    val surveyClass: String?,
    val rewardName:String,
    val rewardValue:Int,
    val remainingCompletes: Int?
) {
    /**
     * Fields print in a different order from the constructor, with the reward fields right after
     * surveyCPA.
     */
    override fun toString(): String {
        return "SurveyInfo(surveyCPA: $surveyCPA, rewardName: $rewardName, rewardValue: $rewardValue, " +
            "surveyIR: $surveyIR, surveyLOI: $surveyLOI, surveyClass: $surveyClass, " +
            "remainingCompletes: $remainingCompletes)"
    }
}
