package com.teltelin.internal

import com.teltelin.listener.TeltelinException

/**
 * Runs [block]; an exception it throws is handed to [onError] as a TeltelinException.
 */
internal object SafeRunner {
    fun run(block: () -> Unit, onError: (TeltelinException) -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            onError(Result.Error.UncaughtException(e).teltelinException)
        }
    }
}
