package com.teltelin.internal

import android.util.Log
import com.teltelin.listener.TeltelinException
import com.teltelin.listener.TeltelinInitListener

/**
 * An action logging the unsupported SDK version
 *
 * @constructor create an instance.
 * @param listener the [TeltelinInitListener] to notify on errors, can be `null`.
 */
internal class SdkVersionErrorLambda(private val listener: TeltelinInitListener?) : () -> Unit {

    /**
     * Logs and reports the minimum SDK version error; a null listener still gets the log entry.
     */
    override fun invoke() {
        val error = TeltelinException.MinimumSdkVersion
        Log.e("Teltelin", null, error)
        listener?.onError(error)
    }
}
