package com.teltelin.internal

import android.content.Context
import com.teltelin.Teltelin
import com.teltelin.listener.TeltelinInitListener

/**
 * Handles the result of the SDK initialization.
 *
 * @constructor create an instance.
 * @param teltelin the [Teltelin] singleton.
 * @param config the [SdkConfiguration] to use for initialization.
 * @param context a [Context] for the [Teltelin] initialization.
 * @param listener the [TeltelinInitListener] to notify on completion.
 */
internal class InitResultHandler2(
    private val teltelin: Teltelin,
    private val config: com.teltelin.internal.SdkConfiguration,
    private val context: Context,
    private val listener: TeltelinInitListener?
) : (Result<*>) -> Unit {
    /**
     * Ready state is set before onSuccess, so the listener sees an initialized SDK; errors leave
     * the state untouched.
     */
    override fun invoke(result: Result<*>) {
        when (result) {
            is Result.Success<*> -> {
                teltelin.setReadyState(config, context)
                listener?.onSuccess()
            }
            is Result.Error -> {
                // Converts the internal error into the public exception type before reporting.
                listener?.onError(result.teltelinException)
            }
        }
    }
}
