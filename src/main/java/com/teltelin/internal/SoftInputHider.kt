/*
 * Listens to a nullable Boolean observable and hides the on-screen keyboard for the survey web
 * view's window when the value turns false.
 */
package com.teltelin.internal

import android.content.Context
import android.content.MutableContextWrapper
import android.view.inputmethod.InputMethodManager

internal class SoftInputHider(context: MutableContextWrapper, private val webView: SurveyWebView)
    : ObservableValue.Listener<Boolean?> {

    private val context: Context = context

    override fun onValueChanged(value: Boolean?) {
        // Null and true are ignored; only an explicit false hides input.
        if (value == false) {
            val inputManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(webView.windowToken, 0)
        }
    }
}
