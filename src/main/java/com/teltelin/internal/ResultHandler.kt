package com.teltelin.internal

import kotlin.Unit
import kotlin.jvm.functions.Function1

/**
 * Forwards only failures to the tracker; a successful offer list is ignored here.
 */
internal class ResultHandler(private val callback: EventTracker<OfferData>) :
    Function1<Result2<Array<Offer>>, Unit> {

    override fun invoke(result: Result2<Array<Offer>>): Unit {
        result.onError(callback::onError)
    }
}
