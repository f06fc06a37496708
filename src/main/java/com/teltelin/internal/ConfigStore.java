package com.teltelin.internal;

import kotlin.Unit;

public interface ConfigStore {

    Result<IdentifierInfo> getSettings();

    Result<Unit> setSetting(String key, boolean value);
}
