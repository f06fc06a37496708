/*
 * A DataSource that also names a placement and builds rewarded info for any placement.
 */
package com.teltelin.internal

import com.teltelin.listener.TeltelinRewardedInfo

interface RewardedInfoSource : DataSource {

    val placement: String

    fun getRewardedInfo(placement: String): TeltelinRewardedInfo
}
