package com.teltelin.internal

class ExceptionReporter(
    private val previousHandler: Thread.UncaughtExceptionHandler?,
    private val reporter: ResultCallback,
) : Thread.UncaughtExceptionHandler {
    /**
     * Reports at most one exception per crash, then always hands the crash on to the previous
     * handler.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        // walk the cause chain while it consists of exceptions and report the first one raised from SDK code
        var current: Throwable? = e
        // Stops at the first cause that is not an Exception, so an Error such as OutOfMemoryError
        // ends the walk unreported.
        while (current is Exception) {
            if (current.stackTrace.any { it.className.startsWith("com.teltelin") }) {
                reporter.onResult(Result.Error.UncaughtException(current))
                break
            }
            current = current.cause
        }

        // Runs even when something was reported, so the app's own crash handling still sees the
        // original throwable.
        previousHandler?.uncaughtException(t, e)
    }
}
