/*
 * Data holder grouping a navigation action with a URL and two display strings.
 */
package com.teltelin.internal

internal data class MediationSurvey(
    val action: NavigationAction,
    val url: String,
    val surveyByText: String,
    val providerImagePath: String
)
