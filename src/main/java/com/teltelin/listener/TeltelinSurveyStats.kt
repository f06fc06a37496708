/*
 * Survey statistics. cpa always has a value, and the other four properties may be null.
 */
package com.teltelin.listener

interface TeltelinSurveyStats {
    val cpa: Int
    val surveyClass: String?
    val remainingCompletes: Int?
    val incidenceRate: Int?
    val lengthOfInterview: Int?
}
