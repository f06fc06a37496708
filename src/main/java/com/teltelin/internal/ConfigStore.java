package com.teltelin.internal;

import kotlin.Unit;

public interface ConfigStore {

    Result2<IdentifierInfo> getSettings();

    Result2<Unit> setSetting(String key, boolean value);
}
