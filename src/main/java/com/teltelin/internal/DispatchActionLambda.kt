/*
 * No-argument function that forwards a fixed Redirect action to its view's survey delegate.
 */
package com.teltelin.internal

internal class DispatchActionLambda(
    private val owner: SurveyView,
    private val action: NavigationAction.Redirect
) : () -> Unit {
    override fun invoke() {
        owner.surveyDelegate.setStatus(action)
    }
}
