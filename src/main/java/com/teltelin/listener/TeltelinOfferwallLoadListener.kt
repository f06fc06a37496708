/*
 * Reports an offerwall load by placement id: loaded, or failed with the error.
 */
package com.teltelin.listener

interface TeltelinOfferwallLoadListener {
    fun onOfferwallLoaded(placementId: String)

    fun onOfferwallLoadFailed(placementId: String, error: TeltelinException)
}
