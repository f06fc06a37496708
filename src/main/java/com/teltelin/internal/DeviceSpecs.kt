/*
 * Holds one snapshot of device, network, screen and application facts as a plain value type; as a
 * data class it gets structural equality, copy and component functions.
 */
package com.teltelin.internal

/**
 * Only deviceDescription, operatingSystem, operatingSystemVersion, manufacturer, localeList and
 * isEmulator are required; every other field is nullable, so a fact that could not be read stays
 * null.
 */
data class DeviceSpecs(
    val deviceDescription: String,
    val provider: String?,
    val mobileCountryCode: String?,
    val mobileNetworkCode: String?,
    val nfcEnabled: Boolean?,
    val nfcExists: Boolean?,
    val applicationId: String?,
    val operatingSystem: Int,
    val operatingSystemVersion: Int,
    val screenHeight: Int?,
    val screenWidth: Int?,
    val manufacturer: String,
    val applicationVersion: String?,
    val connectionType: String?,
    val locale: String?,
    val screenSizeDiagonalInches: Double?,
    val isRoaming: Boolean?,
    val accessibilityEnabled: Boolean?,
    val developerEnabled: Boolean?,
    val installNonMarketApps: Boolean?,
    val hardwareAccelerated: Boolean?,
    val userAgent: String?,
    val targetSDK: Int?,
    val board: String?,
    val brand: String?,
    val videoSupport: Boolean?,
    val localeList: List<String>,
    val orientation: String?,
    val isEmulator: Boolean,
    val architecture: String?,
    val applicationName: String?,
    val applicationBuild: String?
)
