package com.teltelin.internal

import android.content.Context
import com.teltelin.Teltelin
import com.teltelin.listener.TeltelinInitListener

/**
 * Completes SDK initialisation. A success marks the SDK ready before the listener is notified, and
 * a failure is converted to a TeltelinException.
 */
internal class InitResultHandler(
    private val teltelin: Teltelin,
    private val config: SdkConfiguration,
    private val context: Context,
    private val listener: TeltelinInitListener?,
) : (Any) -> Unit {

    override fun invoke(result: Any) {
        // Throws a ClassCastException if the result is not a Result.
        result as Result<*>
        when (result) {
            is Result.Success<*> -> {
                teltelin.setReadyState(config, context)
                listener?.onSuccess()
            }
            is Result.Error -> listener?.onError(result.teltelinException)
        }
    }
}
