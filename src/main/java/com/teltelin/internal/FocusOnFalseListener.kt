package com.teltelin.internal

class FocusOnFalseListener(private val view: SurveyView) : Listener<Boolean?> {

    override fun onValueChanged(value: Boolean?) {
        // Null and true are ignored; only an explicit false reposts focus on the main thread.
        if (value == false) {
            postToMainThread(view.context, FocusAction(view))
        }
    }
}
