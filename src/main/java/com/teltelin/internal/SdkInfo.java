/*
 * Supplies the device specs, the session id and the integer version for the running SDK.
 */
package com.teltelin.internal;

public interface SdkInfo {
    DeviceSpecs getDevice();

    String getSessionId();

    int getVersion();
}
