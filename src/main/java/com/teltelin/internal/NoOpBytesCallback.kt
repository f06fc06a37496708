/*
 * A byte-array callback that ignores its input, for callers that need no result.
 */
package com.teltelin.internal

object NoOpBytesCallback : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {}
}
