/*
 * Defers a call to Teltelin.validateConfiguration as a no-argument function. The context,
 * placement key, listener and options captured at construction are passed through unchanged when
 * it is invoked.
 */
package com.teltelin.internal

import android.content.Context
import com.teltelin.Teltelin
import com.teltelin.builder.InitOptions
import com.teltelin.listener.TeltelinInitListener

class InitValidationTask(
    private val teltelin: Teltelin,
    private val context: Context,
    private val placementKey: String,
    private val listener: TeltelinInitListener?,
    private val options: InitOptions,
) : () -> Unit {

    override fun invoke() {
        teltelin.validateConfiguration(
            context,
            placementKey,
            listener,
            options = options,
        )
    }
}
