/*
 * Receives the result of initialization: onSuccess, or onError with its cause.
 */
package com.teltelin.listener

interface TeltelinInitListener {
    fun onSuccess()

    fun onError(error: TeltelinException)
}
