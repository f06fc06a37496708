package com.teltelin.internal

/**
 * Wraps the device-register base params; isEnabled is fixed to true for every instance.
 */
internal data class OfferwallRequest(
    override val base: DeviceRegisterRequestBaseParams
): ListenerProvider {
    override val isEnabled: Boolean
        get() = true
}
