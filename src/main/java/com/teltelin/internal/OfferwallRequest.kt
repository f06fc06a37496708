/*
 * Device register request that is always enabled and returns its base params unchanged.
 */
package com.teltelin.internal

internal data class OfferwallRequest(
    val base: DeviceRegisterRequestBaseParams
): DeviceRegisterRequest {
    override fun isEnabled(): Boolean = true

    override fun getParams(): DeviceRegisterRequestBaseParams = base
}
