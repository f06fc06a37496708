/*
 * Device registration request made of an enabled flag and its base parameters.
 */
package com.teltelin.internal;

public interface DeviceRegisterRequest {

    boolean isEnabled();

    DeviceRegisterRequestBaseParams getParams();
}
