package com.teltelin.listener

import java.io.Serializable

/**
 * Serializable because it travels inside the serialized placement result.
 */
interface TeltelinReward : Serializable {
    val points: Int
    val currency: String
    val placementId: String
}
