/*
 * Stores a delegate and an argument as a no-arg function; each invoke calls delegate.run with that
 * argument.
 */
package com.teltelin.internal

internal class ValueSupplier(
    private val delegate: AsyncRequest<Any?, Any?>,
    private val argument: Any?,
) : () -> Any? {
    override fun invoke(): Any? = delegate.run(argument)
}
