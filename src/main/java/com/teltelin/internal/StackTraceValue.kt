/*
 * Holds a stack trace as text; toString labels it ExceptionValue.
 */
package com.teltelin.internal

data class StackTraceValue(
    val stacktrace: String
) {
    override fun toString() = "ExceptionValue(stacktrace=$stacktrace)"
}
