/*
 * Turns a placement request into a stored rewarded placement. It resolves device parameters,
 * fetches an ad response, and builds either a survey ad or a VAST video ad depending on the
 * response type. The built ad's items are then validated, loaded into ad storage under the
 * placement id, and recorded in the session store, after which a commit step runs. Each step
 * yields a Result, and the first Error ends run and is returned unchanged. VAST XML is parsed with
 * the platform DOM parser into an ad id, companions, a skip offset, trackers and an orientation.
 */
package com.teltelin.internal

import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory

import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.InputSource

internal class VastAdLoader(
    val adFetcher: OfferLoader,
    val eventTracker: SessionStore,
    eligibilityStep: TermsAcceptMapper,
    profileLoader: OfferRequestHandler,
    adValidator: EventHandler,
    commitStep: OfferListLoader,
    failureNotifier: DismissAdHandler,
    val adStorage: AdDisplayer,
    requestContext: FutureResultMerger,
) : AsyncRequest<PlacementRequest, RewardedPlacement>(requestContext) {

    /**
     * The constructor parameters are held under their generic UseCase and SequenceRunner types,
     * and run and the builders call them only through these fields.
     */
    val eligibilityStep: UseCase<TermsAcceptMapper.TermsParams, TermsAcceptanceRequest> = eligibilityStep
    val profileLoader: UseCase<PlacementRequest, DeviceRegisterRequestBaseParams> = profileLoader
    val adValidator: SequenceRunner<StoredPayload, Unit> = adValidator
    val commitStep: UseCase<Unit,Unit> = commitStep
    val failureNotifier: DismissAdHandler = failureNotifier

    /**
     * A null request yields NotSupported before any collaborator is touched, so nothing is removed
     * from or added to the session store.
     */
    override fun run(request: PlacementRequest?): Result<RewardedPlacement> {
        if (request == null) {
            return Result.Error.NotSupported
        }
        // Any entry for this placement id is dropped first, so a failed load leaves no earlier
        // entry behind under the same id.
        eventTracker.remove(request.placementId)

        // The device parameters feed both the fetch request and the VAST branch, which takes its
        // device id from them.
        val deviceParams = when (val deviceParamsResult = profileLoader.execute(request)) {
            is Result.Success -> deviceParamsResult.data
            is Result.Error -> return deviceParamsResult
        }

        val requestParams = RewardedRequest(deviceParams)

        val response = when (val responseResult = adFetcher.load(requestParams)) {
            is Result.Success -> responseResult.data
            is Result.Error -> return responseResult
        }

        // These locals are taken from the request and device parameters: the request UUID, the
        // config host, the click id, and the device id, which is later passed on as platform.
        val rewarded = request.requestUuid
        val settingsId = request.config.host
        val clickId = request.clickId
        val platform = deviceParams.baseParams.deviceId

        val responseType = response.responseType
        // Only SURVEY and VAST responses build an ad; any other response type becomes
        // UnsupportedResponseType carrying that type.
        val placementResult: Result<RewardedInfoSource> = when (responseType) {
            ResponseType.SURVEY -> makeSurveyResult(response, settingsId, rewarded, clickId)
            ResponseType.VAST -> makeVastResult(response, platform)
            else -> Result.Error.UnsupportedResponseType(responseType)
        }

        val placement = when (placementResult) {
            is Result.Success -> placementResult.data
            is Result.Error -> return placementResult
        }

        // Validation runs over all items of the built ad, and any Error stops the load before
        // storage is touched.
        val validationResult = adValidator.runAll(placement.items)
        if (validationResult is Result.Error) {
            return validationResult
        }

        val holder = RewardedAdUnit(placement)
        val bId = request.placementId
        val postRequest = RewardedPlacement(bId, holder)

        // The ad is stored under the placement id, with its placement string wrapped as a
        // StringResource.
        val loadResult = adStorage.load(bId, Resource.StringResource(placement.placement), placement)
        if (loadResult is Result.Error) {
            return loadResult
        }

        // The placement is put into the session store before the commit step. If the commit fails,
        // this method only calls failureNotifier with the placement id and then returns the commit
        // error.
        eventTracker.put(postRequest)
        return when (val commitResult = commitStep.execute(Unit)) {
            is Result.Success -> Result.Success(postRequest)
            is Result.Error -> {
                failureNotifier.doExecute(bId)
                commitResult
            }
        }
    }

    /**
     * Fails with SurveyMapError when any field the survey needs is null. Missing colours fall back
     * to fixed ARGB defaults and a missing survey price to 0.
     */
    private fun makeSurveyResult(
        response: DeviceRegisterResponse,
        settingsId: String,
        rewarded: String?,
        clickId: String?,
    ): Result<RewardedInfoSource> {
        // After this null check, Kotlin smart-casts these fields to non-null, which lets them pass
        // straight into SurveyAd below.
        if (response.rewardValue == null || response.rewardName == null || response.surveyId == null ||
            response.errorHtmlContent == null || response.hasAcceptedTerms == null || response.videoColor == null
        ) {
            return Result.Error.SurveyMapError(response.toString())
        }

        // The terms step receives the config host and the accepted-terms flag. Its data becomes
        // one SurveyAd argument, and its Error is returned unchanged.
        return when (val deviceInfoResult =
            eligibilityStep.execute(TermsAcceptMapper.TermsParams(settingsId, response.hasAcceptedTerms))) {
            is Result.Success -> Result.Success(
                SurveyAd(
                    response.backgroundColor,
                    response.content,
                    response.mobileData,
                    response.videoColor,
                    response.hasAcceptedTerms,
                    response.mediationTopViewBackgroundColor ?: "#FFFFFFFF",
                    response.mediationTopViewSeparatorBackgroundColor ?: "#FFE7EBEF",
                    response.mediationTopViewTextColor ?: "#FF000000",
                    response.mediationBottomViewBackgroundColor ?: "#FFFFFFFF",
                    response.mediationBottomViewSeparatorBackgroundColor ?: "#FFE7EBEF",
                    response.mediationBottomViewTextColor ?: "#FF000000",
                    response.mediationTopViewProgressBackgroundColor ?: "#FFE44044",
                    response.matchedAsset,
                    response.errorHtmlContent,
                    response.assets,
                    deviceInfoResult.data,
                    rewarded,
                    clickId,
                    response.surveyId,
                    response.shortSurvey,
                    response.surveyPrice ?: 0,
                    response.surveyLengthOfInterview,
                    response.surveyIncidenceRate,
                    response.surveyClass,
                    response.rewardName,
                    response.rewardValue,
                    response.remainingCompletes,
                )
            )
            is Result.Error -> deviceInfoResult
        }
    }

    /**
     * Reward value, reward name and the VAST body are required; a missing privacy URL falls back to a
     * fixed default.
     */
    private fun makeVastResult(
        response: DeviceRegisterResponse,
        platform: String,
    ): Result<RewardedInfoSource> {
        // The VAST body is copied into a local so that the null check smart-casts it for the
        // parseVast call.
        val vastContent = response.videoVastContent
        if (response.rewardValue == null || response.rewardName == null || vastContent == null) {
            return Result.Error.VideoMapError(response.toString())
        }

        return when (val vastResult = parseVast(vastContent)) {
            is Result.Success -> Result.Success(
                VastVideoRewardedAd(
                    platform,
                    response.content,
                    response.rewardValue,
                    response.rewardName,
                    vastResult.data,
                    privacyPageUrl = response.privacyPageUrl ?: "https://www.survey-terms.example/terms/respondent",
                )
            )
            is Result.Error -> vastResult
        }
    }

    // Parses the VAST document into a video ad.
    private fun parseVast(vastContent: String): Result<VastAttributes> {
        // Any exception thrown inside this block, from the parser, a missing attribute or a failed
        // number conversion, becomes VastParseError carrying the raw VAST string.
        try {
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            // Not every parser supports these features; unsupported ones are skipped.
            runCatching {
                // These features stop the parser from resolving external general and parameter
                // entity references in the supplied string.
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            }
            runCatching {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            }
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            val inputSource = InputSource(StringReader(vastContent))
            val document = documentBuilder.parse(inputSource)

            // Only the first Ad element is read. A document with no Ad element yields
            // VastMissingIdAttribute.
            val adList = document.getElementsByTagName("Ad")
            if (adList.length <= 0) {
                return Result.Error.VastMissingIdAttribute(vastContent)
            }
            val adNode = adList.item(0)
            // If the Ad has no id attribute, getNamedItem returns null and the dereference throws,
            // which the catch turns into VastParseError.
            val adId = adNode.attributes.getNamedItem("id").nodeValue
                ?: return Result.Error.NullVastNodeValue(adNode.toString())

            // Companion elements are collected from the whole document, not just the first Ad. One
            // failing companion aborts the whole parse, and when there are none the result is null
            // rather than an empty list.
            val companionList = document.getElementsByTagName("Companion")
            val companions: ArrayList<VastCompanion>? = if (companionList.length > 0) {
                val list = ArrayList<VastCompanion>()
                for (index in 0 until companionList.length) {
                    when (val companionResult = VastCompanion.CompanionParser.parse(companionList.item(index))) {
                        is Result.Success -> list.add(companionResult.data)
                        is Result.Error -> return companionResult
                    }
                }
                list
            } else {
                null
            }

            val linearList = document.getElementsByTagName("Linear")
            // Only the first Linear element's skipoffset is read. For example, 01:02:03 gives 2*60
            // + 1*3600 + 3 = 3723 seconds and 00:00:05 gives 5. A value such as 00:00:05.000 fails
            // toInt and ends in VastParseError.
            val skipOffset: Int? = if (linearList.length > 0) {
                val skipOffsetNode = linearList.item(0).attributes.getNamedItem("skipoffset")
                if (skipOffsetNode != null) {
                    // Expected format is HH:MM:SS.
                    val parts = skipOffsetNode.nodeValue.split(":")
                    if (parts.size != 3) {
                        return Result.Error.VastSkipOffsetFormat(skipOffsetNode.nodeValue)
                    }
                    val hours = parts[0].toInt()
                    parts[1].toInt() * 60 + hours * 3600 + parts[2].toInt()
                } else {
                    null
                }
            } else {
                null
            }

            val trackingList = document.getElementsByTagName("Tracking")
            val trackingEvents = ArrayList<Pair<String, String>>()
            // A Tracking element is kept only if it has a direct CDATA child. Its URL is trimmed
            // and paired with the event attribute; a URL given as plain text is skipped.
            for (index in 0 until trackingList.length) {
                val trackingNode = trackingList.item(index)
                val cdataNode = findCdataNode(trackingNode.childNodes)
                val event = if (cdataNode != null) {
                    Pair(trackingNode.attributes.getNamedItem("event").nodeValue, cdataNode.nodeValue.trim())
                } else {
                    null
                }
                if (event != null) {
                    trackingEvents.add(event)
                }
            }

            val impressionList = document.getElementsByTagName("Impression")
            val impressions = ArrayList<Pair<String, String>>()
            // Impressions follow the same CDATA rule and are all labelled with the fixed event
            // name impression.
            for (index in 0 until impressionList.length) {
                val cdataNode = findCdataNode(impressionList.item(index).childNodes)
                val impression = if (cdataNode != null) {
                    Pair("impression", cdataNode.nodeValue.trim())
                } else {
                    null
                }
                if (impression != null) {
                    impressions.add(impression)
                }
            }

            // Tracking events come first in the combined list, followed by impressions, each group
            // in document order.
            val trackers = trackingEvents + impressions

            val mediaList = document.getElementsByTagName("MediaFile")
            // At least one MediaFile is required; without one the parse returns
            // VastMissingMediaFile.
            if (mediaList.length <= 0) {
                return Result.Error.VastMissingMediaFile(vastContent)
            }
            // Only the first MediaFile sets the orientation; missing or non-numeric dimensions
            // give VastMediaFileMissingDimensions.
            val mediaNode = mediaList.item(0)
            val width = mediaNode.attributes.getNamedItem("width")?.nodeValue?.toIntOrNull()
            val height = mediaNode.attributes.getNamedItem("height")?.nodeValue?.toIntOrNull()
            if (width == null || height == null) {
                return Result.Error.VastMediaFileMissingDimensions(mediaNode.toString())
            }
            // Equal or taller dimensions count as portrait. For example, width 1080 and height
            // 1920 gives Portrait, a square gives Portrait, and width 1920 with height 1080 gives
            // Landscape.
            val orientation: ScreenOrientation = if (height >= width) ScreenOrientation.Portrait.instance else ScreenOrientation.Landscape.instance
            return Result.Success(VastAttributes(adId, companions, skipOffset, trackers, orientation))
        } catch (exception: Exception) {
            return Result.Error.VastParseError(exception, vastContent)
        }
    }

    /**
     * Checks only the direct children passed in, without descending further, and returns the first
     * CDATA section found, or null if there is none.
     */
    private fun findCdataNode(nodes: NodeList): Node? {
        for (index in 0 until nodes.length) {
            if (nodes.item(index).nodeType == Node.CDATA_SECTION_NODE) {
                return nodes.item(index)
            }
        }
        return null
    }
}
