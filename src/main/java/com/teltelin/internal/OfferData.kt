/*
 * Read-only view of one offer. imageUrl, rewardAmount and format may be null, and every other
 * property is non-null. Because it is Serializable, the values an implementation holds must also
 * be serializable.
 */
package com.teltelin.internal

import java.io.Serializable

interface OfferData : Serializable, DataSource {

    val title: String

    val description: String

    val category: String

    val subtitle: String

    val status: String

    val clickUrl: String

    val expiry: String

    val currency: String

    val imageUrl: String?

    val trackingUrl: String

    val deviceInfo: TermsAcceptanceRequest

    val rewardAmount: StoredPayload?

    val format: String?

    override val items: List<StoredPayload>

    val locale: String
}
