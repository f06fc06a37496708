/*
 * Show lifecycle of a placement: opened, closed, or failed with an error.
 */
package com.teltelin.listener

interface TeltelinShowListener {
    fun onOpened(placementId: String)

    fun onClosed(placementId: String)

    fun onShowFailed(placementId: String, error: TeltelinException)
}
