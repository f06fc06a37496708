/*
 * Turns the JSON of a survey close action into a NavigationAction wrapped in Result, choosing the
 * case from the action key.
 */
package com.teltelin.internal

import org.json.JSONObject

/** Parses raw survey-close-action node content into `Result` values. */
internal object ActionParser {

    fun parseAction(json: JSONObject): Result<NavigationAction> {
        return when (val action = JsonKt.optNonEmptyString(json, "action")) {
            "redirect" -> try {
                // All five redirect keys must be present, because getString throws on the first
                // missing one.
                Result.Success(
                    data = NavigationAction.Redirect(
                        url = json.getString("redirectURL"),
                        title = json.getString("actionTitle"),
                        description = json.getString("actionDescription"),
                        actionConfirm = json.getString("actionConfirm"),
                        actionCancel = json.getString("actionCancel"),
                    )
                )
            } catch (e: Exception) {
                // Any such throw turns the whole action into this error, which carries the full
                // JSON text.
                Result.Error.SurveyCloseActionParse(exception = e, json = json.toString())
            }

            "close" -> Result.Success(data = NavigationAction.Close)
            // A null action string gets the same Close result as an explicit "close".
            null -> Result.Success(data = NavigationAction.Close)
            else -> Result.Error.UnknownSurveyCloseAction(value = action)
        }
    }
}
