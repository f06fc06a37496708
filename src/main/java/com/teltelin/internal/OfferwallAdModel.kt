/*
 * Holds one offerwall ad's colour strings, HTML content, stored payloads and request identifiers,
 * and exposes them through the OfferData interface. Each OfferData property is a getter that reads
 * one constructor field on every access. Nothing is stored twice, so equals, hashCode and copy
 * depend only on the constructor fields.
 */
package com.teltelin.internal

data class OfferwallAdModel(
    val backgroundColor: String,
    val content: String,
    val mobileData: String,
    val videoColor: String,
    val hasAcceptedTerms: Boolean,
    val mediationTopViewBackgroundColor: String,
    val mediationTopViewSeparatorBackgroundColor: String,
    val mediationTopViewTextColor: String,
    val mediationBottomViewBackgroundColor: String,
    val mediationBottomViewSeparatorBackgroundColor: String,
    val mediationBottomViewTextColor: String,
    val mediationTopViewProgressBackgroundColor: String,
    val mediationTopLogoAsset: StoredPayload?,
    val errorHtmlContent: String,
    val assets: List<StoredPayload>,
    override val deviceInfo: TermsAcceptanceRequest,
    val requestUuid: String?,
    val clickId: String?,
) : OfferData {
    /**
     * The OfferData names do not follow the field names. For example, title reads mobileData,
     * subtitle reads mediationTopViewBackgroundColor, and locale reads errorHtmlContent. Renaming
     * or changing a field therefore changes the matching OfferData value.
     */
    override val title: String get() = mobileData
    override val subtitle: String get() = mediationTopViewBackgroundColor
    override val description: String get() = mediationBottomViewTextColor
    /**
     * imageUrl and format are the only String? overrides, reading clickId and requestUuid.
     */
    override val imageUrl: String? get() = clickId
    override val category: String get() = videoColor
    override val format: String? get() = requestUuid
    override val status: String get() = mediationTopViewProgressBackgroundColor
    override val currency: String get() = mediationBottomViewBackgroundColor
    override val locale: String get() = errorHtmlContent
    override val clickUrl: String get() = mediationTopViewSeparatorBackgroundColor
    override val trackingUrl: String get() = mediationBottomViewSeparatorBackgroundColor
    override val expiry: String get() = mediationTopViewTextColor
    override val rewardAmount: StoredPayload? get() = mediationTopLogoAsset
    override val items: List<StoredPayload> get() = assets

    /**
     * Prints the fields in constructor order, as the generated toString would, but under the
     * prefix Offerwall.
     */
    override fun toString(): String =
        "Offerwall(backgroundColor=$backgroundColor, content=$content, mobileData=$mobileData, " +
            "videoColor=$videoColor, hasAcceptedTerms=$hasAcceptedTerms, " +
            "mediationTopViewBackgroundColor=$mediationTopViewBackgroundColor, " +
            "mediationTopViewSeparatorBackgroundColor=$mediationTopViewSeparatorBackgroundColor, " +
            "mediationTopViewTextColor=$mediationTopViewTextColor, " +
            "mediationBottomViewBackgroundColor=$mediationBottomViewBackgroundColor, " +
            "mediationBottomViewSeparatorBackgroundColor=$mediationBottomViewSeparatorBackgroundColor, " +
            "mediationBottomViewTextColor=$mediationBottomViewTextColor, " +
            "mediationTopViewProgressBackgroundColor=$mediationTopViewProgressBackgroundColor, " +
            "mediationTopLogoAsset=$mediationTopLogoAsset, errorHtmlContent=$errorHtmlContent, " +
            "assets=$assets, deviceInfo=$deviceInfo, requestUuid=$requestUuid, clickId=$clickId)"
}
