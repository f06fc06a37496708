/*
 * Load result of a rewarded placement: its info on success, or the error on failure.
 */
package com.teltelin.listener

interface TeltelinRewardedLoadListener {
    fun onRewardedLoaded(placementId: String, info: TeltelinRewardedInfo)

    fun onRewardedLoadFailed(placementId: String, error: TeltelinException)
}
