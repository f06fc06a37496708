package com.teltelin.internal

import android.content.Context
import com.teltelin.Teltelin
import com.teltelin.listener.TeltelinInitListener

/**
 * Completes SDK initialisation. A success marks the SDK ready before the listener is notified, and
 * a failure is converted to a TeltelinException.
 */
class InitResultHandler(
    private val teltelin: Teltelin,
    private val config: SdkConfig,
    private val context: Context,
    private val listener: TeltelinInitListener?,
) : (Any) -> Unit {

    override fun invoke(result: Any) {
        // Throws a ClassCastException if the result is not an ApiResult.
        result as ApiResult<*>
        when (result) {
            is ApiResult.ApiSuccess -> {
                teltelin.setReadyState(config, context)
                listener?.onSuccess()
            }
            is ApiResult.ApiFailure -> listener?.onError(result.toTeltelinException())
        }
    }
}
