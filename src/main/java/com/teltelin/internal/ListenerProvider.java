package com.teltelin.internal;

/**
 * Supplies the enabled flag and the device-register parameters.
 */
public interface ListenerProvider {

    boolean isEnabled();

    DeviceRegisterRequestBaseParams getListenerProvider();
}
