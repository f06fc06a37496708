package com.teltelin.internal

import kotlin.Unit
import kotlin.jvm.functions.Function1

/**
 * Forwards only failures to the tracker; a success is ignored here.
 */
internal class ResultHandler(private val callback: EventTracker<OfferData>) :
    Function1<Result<*>, Unit> {

    override fun invoke(result: Result<*>): Unit {
        result.onError(callback.tracker::onResult)
    }
}
