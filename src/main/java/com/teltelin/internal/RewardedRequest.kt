package com.teltelin.internal

data class RewardedRequest(
    val base: DeviceRegisterRequestBaseParams
) : NativeExchangeRequest {

    override val listenerProvider: DeviceRegisterRequestBaseParams?
        get() {
            return base
        }

    /**
     * Rewarded requests never ask for an ad break activity.
     */
    override fun isAdBreakActivityRequested(): Boolean {
        return false
    }
}
