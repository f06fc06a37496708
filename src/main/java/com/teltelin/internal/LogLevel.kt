package com.teltelin.internal

/**
 * Debug output is written when the level is DEBUG or above.
 */
enum class LogLevel {
    NONE, ERROR, DEBUG
}

enum class Environment(val logLevel: LogLevel) {
    /**
     * PRODUCTION uses ERROR, which ranks below DEBUG, so debug output is off.
     */
    PRODUCTION(LogLevel.ERROR)
}
