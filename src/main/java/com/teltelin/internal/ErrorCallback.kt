/*
 * Wraps an event tracker as a function that forwards each Result.Error to the tracker's onResult.
 */
package com.teltelin.internal

internal class ErrorCallback(
    private val listener: EventTracker<OfferData>
) : (Result.Error) -> Unit {

    override fun invoke(error: Result.Error) {
        listener.tracker.onResult(error)
    }
}
