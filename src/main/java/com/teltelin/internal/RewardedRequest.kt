/*
 * A device register request that only returns its base parameters and always reports itself as
 * disabled.
 */
package com.teltelin.internal

data class RewardedRequest(
    val base: DeviceRegisterRequestBaseParams
) : DeviceRegisterRequest {

    override fun getParams(): DeviceRegisterRequestBaseParams {
        return base
    }

    /**
     * Rewarded requests are never offerwall requests.
     */
    override fun isEnabled(): Boolean {
        return false
    }
}
