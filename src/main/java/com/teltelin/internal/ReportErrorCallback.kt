/*
 * Passes only error results to the client's webViewFactory.onResult; successes are dropped without
 * any action.
 */
package com.teltelin.internal

internal class ReportErrorCallback(private val serverClient: SurveyClient): (Result<Any>) -> Unit {

    override fun invoke(result: Result<Any>) {
        result.let {
            if(it is Result.Error) {
                serverClient.webViewFactory.onResult(it)
            }
        }
    }
}
