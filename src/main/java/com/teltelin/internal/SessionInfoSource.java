/*
 * Gives the session id and device info, a key-value store with reset, and a callback setter.
 */
package com.teltelin.internal;

public interface SessionInfoSource {

    String getSessionId();

    String getDeviceInfo();

    void setCallback(Result.Error.NoFill callback);

    void putValue(String key, String value);

    void reset();
}
