/*
 * Wraps one OfferwallAdModel and returns it unchanged as its AdSource.
 */
package com.teltelin.internal

internal data class OfferwallAdUnit(val adModel: OfferwallAdModel) : AdSource {
    override fun getAdSource(): OfferwallAdModel = adModel
}
