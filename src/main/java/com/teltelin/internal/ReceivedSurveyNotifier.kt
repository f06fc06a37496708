/*
 * Bridges session callbacks to a waiting thread and to the server. setCallback stores a NoFill
 * error and reset stores Success(Unit) in resultHolder before counting down the latch, so the
 * outcome is in place for any thread the latch releases.
 */
package com.teltelin.internal

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class ReceivedSurveyNotifier(
    private val resultHolder: Ref.ObjectRef<Result<Unit>?>,
    private val latch: CountDownLatch,
    private val deviceSource: OfferData,
    private val serverClient: SurveyClient,
) : SessionInfoSource {
    override fun setCallback(callback: Result.Error.NoFill) {
        resultHolder.element = callback
        latch.countDown()
    }

    override fun reset() {
        resultHolder.element = Result.Success(Unit)
        latch.countDown()
    }

    override fun getDeviceInfo(): String = deviceSource.deviceInfo.toJson()

    override fun getSessionId(): String? = deviceSource.title

    override fun putValue(endpoint: String, value: String) {
        // Only the two received endpoints are forwarded, with surveyId set just for SurveyAd
        // sources and failures routed through ReportErrorCallback; other endpoints are ignored.
        if (endpoint.endsWith("/device/set/survey/received") ||
            endpoint.endsWith("/device/set/session/received")
        ) {
            val request = SurveyRequest.GenericRequest(
                endpoint = endpoint,
                requestUuid = deviceSource.format,
                clickId = deviceSource.imageUrl,
                surveyId = if (deviceSource is SurveyAd) deviceSource.surveyId else null,
                additionalBody = value
            )
            serverClient.listener.execute(request, ReportErrorCallback(serverClient))
        }
    }
}
