package com.teltelin.internal

import org.json.JSONObject

/** Parses raw survey-close-action node content into `Result` values. */
internal object ActionParser {

    /**
     * A missing or empty action means Close; only an unrecognised non-empty value is an error.
     */
    fun parseAction(json: JSONObject): Result<NavigationAction> {
        return when (val action = json.optNonEmptyString("action")) {
            "redirect" -> try {
                // All five redirect keys are required; any missing one becomes a parse error
                // carrying the whole JSON.
                Result.Success(
                    data = NavigationAction.Redirect(
                        returnUrl = json.getString("redirectURL"),
                        title = json.getString("actionTitle"),
                        text = json.getString("actionDescription"),
                        positiveAction = json.getString("actionConfirm"),
                        negativeAction = json.getString("actionCancel"),
                    )
                )
            } catch (e: Exception) {
                Result.Error.SurveyCloseActionParse(cause = e, content = json.toString())
            }

            "close" -> Result.Success(data = NavigationAction.Close)
            null -> Result.Success(data = NavigationAction.Close)
            else -> Result.Error.UnknownSurveyCloseAction(confirm = action)
        }
    }
}
