/*
 * Kinds of rewarded ad; VIDEO is the only entry.
 */
package com.teltelin.listener

enum class TeltelinRewardedAdType {
    VIDEO
}
