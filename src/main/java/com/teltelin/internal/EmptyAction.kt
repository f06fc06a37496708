/*
 * Shared no-op function object for callers that need a placeholder action.
 */
package com.teltelin.internal

object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
