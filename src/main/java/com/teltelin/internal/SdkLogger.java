package com.teltelin.internal;

import android.util.Log;

public final class SdkLogger {
    public static volatile LogLevel logLevel;

    static {
        // The default log level comes from the production environment.
        logLevel = Environment.PRODUCTION.getLogLevel();
    }

    /**
     * Logs the mode; test mode raises the level to DEBUG, live mode restores the production level.
     */
    public static void setTestMode(boolean isTestModeEnabled) {
        logLevel = isTestModeEnabled ? LogLevel.DEBUG : Environment.PRODUCTION.getLogLevel();
        logMode(isTestModeEnabled);
    }

    public static void logMode(boolean isTestModeEnabled) {
        // Logs the SDK version and whether test or live mode is in use.
        Log.d("Teltelin", "You are using Teltelin Android SDK v7.0.0-beta07 in " + (isTestModeEnabled ? "test" : "live") + " mode");
    }
}
