/*
 * Five callbacks, each receiving the id of the placement the event belongs to.
 */
package com.teltelin.listener

interface TeltelinEventListener {
    fun onStart(placementId: String)

    fun onComplete(placementId: String)

    fun onClick(placementId: String)

    fun onUserReject(placementId: String)

    fun onUserNotEligible(placementId: String)
}
