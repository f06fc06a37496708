/*
 * Read-only details of a rewarded placement: its points, currency and placement name.
 */
package com.teltelin.listener

interface TeltelinRewardedInfo {
    val points: Int
    val currency: String
    val placement: String
}
