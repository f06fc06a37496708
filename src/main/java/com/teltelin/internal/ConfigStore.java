package com.teltelin.internal;

import kotlin.Unit;

public interface ConfigStore {

    ApiResult<IdentifierInfo> getSettings();

    ApiResult<Unit> setSetting(String key, boolean value);
}
