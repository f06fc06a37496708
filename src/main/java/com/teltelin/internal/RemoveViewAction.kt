/*
 * Detaches the web view from its parent when that parent is a ViewGroup; otherwise it does
 * nothing.
 */
package com.teltelin.internal

import android.view.ViewGroup

class RemoveViewAction(private val view: SurveyWebView) : () -> Unit {

    override fun invoke() {
        val parent = if (view.parent is ViewGroup) view.parent as ViewGroup else null
        parent?.removeView(view)
    }
}
