/*
 * Receives each TeltelinReward, with its points, currency and placement id.
 */
package com.teltelin.listener

interface TeltelinRewardListener {
    fun onRewardReceived(reward: TeltelinReward)
}
