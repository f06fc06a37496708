/*
 * Groups the device specs, base params, platform, flavour and placement with the optional survey
 * format, reward, user properties and extra key-value params of a device register request.
 */
package com.teltelin.internal

import com.teltelin.builder.Platform
import com.teltelin.builder.RewardInfo
import com.teltelin.builder.SurveyFormat
import com.teltelin.builder.UserProperties

data class DeviceRegisterRequestBaseParams(
    val deviceSpecs: DeviceSpecs,
    val baseParams: BaseParams,
    val platform: Platform,
    val flavour: String,
    val placementId: String,
    val surveyFormat: SurveyFormat?,
    val rewardInfo: RewardInfo?,
    val userProperties: UserProperties?,
    val additionalParams: Map<String, String>?
)
