/*
 * Listener that posts a FocusAction to the main thread only when the value becomes exactly false;
 * true and null are ignored.
 */
package com.teltelin.internal

class FocusOnFalseListener(private val view: SurveyView) : ObservableValue.Listener<Boolean?> {

    override fun onValueChanged(value: Boolean?) {
        if (value == false) {
            AppUtils.postToMainThread(view.context, FocusAction(view))
        }
    }
}
