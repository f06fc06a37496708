/*
 * Pairs the SDK configuration with a weakly held Context, so this state alone does not keep the
 * Context from being garbage collected.
 */
package com.teltelin.internal

import android.content.Context
import java.lang.ref.WeakReference

internal data class InitializedState(
    val configuration: SdkConfiguration,
    val contextRef: WeakReference<Context>
) {
    override fun toString() = "Initialized(configuration=$configuration, contextRef=$contextRef)"
}
