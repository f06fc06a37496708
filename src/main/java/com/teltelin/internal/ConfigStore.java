/*
 * Reads the identifier record and writes boolean settings, each call returning a Result.
 */
package com.teltelin.internal;

import kotlin.Unit;

public interface ConfigStore {

    Result<IdentifierRecord> getSettings();

    Result<Unit> setSetting(String key, boolean value);
}
