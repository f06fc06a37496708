/*
 * Function object that asks the given SurveyView to take focus when invoked.
 */
package com.teltelin.internal

class FocusAction(private val view: SurveyView) : () -> Unit {

    override fun invoke() {
        view.requestFocus()
    }
}
