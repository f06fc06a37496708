/*
 * Represents the outcome of an internal operation as either a Success holding data or one of many
 * Error cases, each with an exception, optional detail text, a severity level and a trace id. An
 * Error turns into a public TeltelinException through teltelinException, and cases without a
 * specific mapping become InternalError tagged with the class name and trace id. The map, flatMap
 * and recover extensions hand the work to ResultTransforms and cast the result back to the typed
 * Result, while onError runs a side effect and passes the value through unchanged.
 */
package com.teltelin.internal

import com.teltelin.listener.TeltelinException
import java.util.UUID

/**
 * R is covariant and Error extends Result<Nothing>, so any Error can be returned where a Result
 * of any type is expected.
 */
internal sealed class Result<out R> {

    /**
     * T may be nullable, so a Success can carry null as its data.
     */
    data class Success<T>(val data: T): Result<T>()

    /**
     * The defaults are evaluated once per construction. For an object case that happens only once,
     * so every use of NoFill or Unclassified shares one traceId and one default Exception whose
     * message is null.
     */
    sealed class Error(
        open val exception: Exception = Exception(),
        val detail: String? = null,
        val level : AdLevel = AdLevel.ERROR,
        val traceId : String = UUID.randomUUID().toString()
    ): Result<Nothing>() {
        /**
         * Each part that is present is followed by a newline. For example, message "boom" with
         * detail "Path: /a" yields "boom\nPath: /a\n". It returns null only when both parts are
         * null, which is the case for bare object cases like Unclassified.
         */
        fun fullDescription(): String? {
            if (exception.message == null && detail == null) return null
            return buildString {
                exception.message?.let { append("$it\n") }
                detail?.let { append("$it\n") }
            }
        }

        /**
         * Six cases map to dedicated public exceptions. Every other case, whether object or data
         * class, becomes InternalError carrying its simple class name, such as "Timeout", together
         * with the traceId, so a public error can be matched to the internal one.
         */
        val teltelinException : TeltelinException
            get() = when(this) {
                is NoFill -> TeltelinException.NoFill
                is WrongApiKey -> TeltelinException.WrongApiKey
                is ConnectionIOError -> TeltelinException.ConnectionError
                is GooglePlayServicesNotIncluded -> TeltelinException.GooglePlayServicesNotIncluded
                is TooManyRequests -> TeltelinException.TooManyRequests
                is WrongPlacementId -> TeltelinException.WrongPlacementId
                else -> TeltelinException.InternalError(this::class.java.simpleName,traceId)
            }

        /**
         * Only the object cases use this. Data class cases generate their own toString from their
         * constructor properties unless they declare one. The class name is followed directly by
         * the description text, which already ends in a newline.
         */
        override fun toString(): String {
            return buildString {
                append(this@Error::class.java.simpleName)
                fullDescription()?.let { append("$it\n") }
            }
        }

        /**
         * Overriding exception makes fullDescription and the generated toString read the passed
         * exception rather than the superclass default.
         */
        data class Timeout(override val exception: Exception): Error()

        data class AdvertisingIdRetrieval(override val exception: Exception): Error()

        data class Execution(override val exception: Exception): Error()

        object Unclassified: Error()

        /**
         * Because a TeltelinException is passed as the exception, its message is what
         * fullDescription reports.
         */
        object EmptyApiKey: Error(exception = TeltelinException.EmptyApiKey)

        object EmptyResponse: Error()

        /**
         * The detail string is built once from path at construction. The explicit toString
         * replaces the generated one so that path is listed before exception.
         */
        data class CacheRead(override val exception: Exception,val path: String): Error(detail = "Path: $path") {
            override fun toString() = "CacheRead(path=$path, exception=$exception)"
        }

        data class CacheWrite(override val exception: Exception,val path: String): Error(detail = "Path: $path") {
            override fun toString() = "CacheWrite(path=$path, exception=$exception)"
        }

        data class CacheClear(override val exception: Exception): Error()

        data class AssetNotFoundInCache(val path: String): Error(detail = "Path: $path")

        data class UncaughtException(override val exception: Exception): Error()

        data class CloseError(override val exception: Exception): Error()

        /**
         * NoFill is logged at DEBUG level, below the ERROR default.
         */
        object NoFill: Error(level = AdLevel.DEBUG)

        object NoBidResponse: Error()

        object NotSupported: Error()

        object ExpiredSession: Error()

        object ConfigMissing: Error()

        data class ShowMediationViewsError(override val exception: Exception): Error()

        /**
         * String templates render a null message as "null", so code 404 with no message gives the
         * detail "Code: 404, Message: null".
         */
        data class DownloadAssetServerError(val message: String?, val code: Int) : Error(detail ="Code: $code, Message: $message") {
            override fun toString() = "DownloadAssetServerError(code=$code, message=$message)"
        }

        data class WrongOrBadArguments(val url: String,val message: String?): Error(detail = "Url: $url, Message: $message")

        data class RegisterRequestEncode(override val exception: Exception): Error()

        object GooglePlayServicesNotIncluded: Error(level = AdLevel.INFO)

        data class RegisterResponseParse(override val exception: Exception, val response: String): Error(detail = "Response: $response") {
            override fun toString() = "RegisterResponseParse(response=$response, exception=$exception)"
        }

        data class HttpClientError(override val exception: Exception): Error()

        object InvalidRequest: Error(level = AdLevel.DEBUG)

        /**
         * The endpoint and body are copied into the detail text when the error is created, so
         * later changes to the request object do not appear.
         */
        data class SendToServerRequestEncode(override val exception: Exception, val request: SendToServerRequest): Error(detail ="Endpoint: ${request.endpoint}, Body: ${request.body}")

        data class ConnectionIOError(override val exception: Exception): Error(level = AdLevel.DEBUG)

        object TooManyRequests: Error()

        object VideoUnavailable: Error()

        data class ServerError(val url: String,val message: String?): Error(detail = "Url: $url, Message: $message")

        data class ExecuteMultipleException(override val exception: Exception): Error()

        data class ReportHttpError(val message: String?, val code: Int): Error(detail ="Code: $code, Message: $message") {
            override fun toString() = "ReportHttpError(code=$code, message=$message)"
        }

        data class WebViewReceivedError(val url: String,val code: Int?,val description: String?): Error(detail = "Url: $url, Code: $code, Description: $description")

        data class HttpError(val url: String, val code: Int, val message: String?): Error(detail = "Code: $code, Url: $url, Message: $message")

        data class NullVastNodeValue(val adNode: String): Error(detail = "AdNode: $adNode")

        object WrongApiKey: Error(level = AdLevel.INFO)

        data class WrongViewModel(val placement: String,val viewModelType: Class<*>): Error(detail = "Placement: $placement, Type: ${viewModelType.name}")

        data class ReceivedBroadcastWithNoAction(val extras: String): Error()

        data class ReceivedPlacementResultWithNoData(val result: String): Error(detail = "Result: $result")

        data class VastParseError(override val exception: Exception, val content: String): Error(detail = "Content: $content")

        data class MediationParamsParse(override val exception: Exception, val jsonString: String): Error(detail = "Json: $jsonString") {
            override fun toString() = "MediationParamsParse(jsonString=$jsonString, exception=$exception)"
        }

        data class SurveyInfoParse(override val exception: Exception, val jsonString: String): Error(detail = "Json: $jsonString")

        /**
         * The detail falls back to "Unknown Error" when message is null, but toString shows the
         * raw value, for example "GoogleServicesError(code=2, message=null)".
         */
        data class GoogleServicesError(val message: String?,val code: Int): Error(detail ="Code: $code, Message: ${message ?: "Unknown Error"}", level = AdLevel.INFO) {
            override fun toString() = "GoogleServicesError(code=$code, message=$message)"
        }

        data class VastMissingMediaFile(val content: String): Error(detail = "Vast: $content")

        /**
         * The detail uses the runtime Class of adType, which prints as "class " followed by its
         * qualified name.
         */
        data class UnsupportedAdType(val adType: DataSource): Error(detail = "AdType: ${adType::class.java}")

        data class VastMissingIdAttribute(val content: String): Error(detail = "Vast: $content")

        data class VideoMapError(val response: String): Error(detail = "Response: $response")

        data class SurveyMapError(val response: String): Error(detail = "Response: $response")

        data class CompositionRootInitialization(override val exception: Exception): Error()

        object PreloadEmpty: Error()

        data class PreloadResultNotInitialized(val resource: Resource): Error()

        object WrongPlacementId: Error()

        data class WrongAdUnitType(val adUnitType: Class<*>): Error()

        /**
         * The detail embeds the list's toString, so each nested error appears in its own toString
         * form, for example "Errors: [Cancelled, Timeout(exception=...)]".
         */
        data class GroupError(val errors: List<Error>): Error(detail = "Errors: $errors")

        /**
         * The names are joined with a comma and no space, so ["a", "b"] gives "Missing files=a,b".
         */
        data class FilesNotFound(val files: List<String>): Error(detail = "Missing files=${files.joinToString(",")}")

        data class OfferwallMapError(val response: String): Error(detail = "Response: $response")

        data class SurveyCloseActionParse(override val exception: Exception,val json: String): Error(detail = "Json: $json")

        data class ReportRequestBodyError(override val exception: Exception): Error()

        data class UnexpectedVastEvent(val event: TrackingEvent): Error(detail = "Event: ${event.name}")

        data class PlacementNotFound(val placementId: String): Error(detail = "Placement: $placementId")

        data class HideMediationViewsError(override val exception: Exception): Error()

        object UnknownAdUnit: Error(level = AdLevel.INFO)

        data class LoadingViewColorError(override val exception: Exception,val color: String): Error(detail = "Color: $color")

        data class VastMediaFileMissingDimensions(val node: String): Error(detail = "Node: $node")

        data class VastCompanionMissingDimensions(val node: String): Error(detail = "Node: $node")

        data class VideoColorError(override val exception: Exception,val color: String): Error(detail = "Color: $color")

        data class UnsupportedResponseType(val responseType: ResponseType): Error(detail = "ResponseType: $responseType")

        /**
         * SUPPRESS is the lowest level, ordinal 0.
         */
        object SuppressedError: Error(level = AdLevel.SUPPRESS)

        data class ShowSurveyViewError(override val exception: Exception): Error()

        data class UnknownSurveyCloseAction(val value: String): Error(detail = "Value: $value")

        data class VastSkipOffsetFormat(val skipOffset: String): Error(detail = "SkipOffset: $skipOffset")

        data class PreloadWebViewReceivedError(val url: String,val code: Int?,val description: String?): Error(detail = "Url: $url, Code: $code, Description: $description")

        data class VastError(val event: TrackingEvent): Error(detail = "Event: ${event.name}, Payload: ${event.payload}")

        data class VastEventParseError(val event: String): Error(detail = "Event: $event")

        object InvalidResponse: Error()

        object TimeoutNoData: Error()

        object SurveyNotFound: Error()

        object AdNotReady: Error()

        data class UnknownHttpError(val url: String, val code: Int, val message: String?): Error(detail ="Code: $code, Url: $url, Message: $message")

        object Cancelled: Error()

        data class NullWebView(val resource: Resource): Error()

        data class UnhandledWebRequest(val url: String): Error(detail = "Url: $url")

        data class CachedWebView(val placementId: String): Error(detail = "Placement: $placementId")
    }

    override fun toString(): String {
        return when(this) {
            is Success -> "Success: $data"
            is Error -> "Error: $this"
        }
    }
}

/**
 * Ordinals 0..5 are the report levels written by RequestJson.
 */
internal enum class AdLevel {
    /**
     * The ordinals come from declaration order, so reordering or inserting a constant changes the
     * level numbers that are written.
     */
    SUPPRESS, DEBUG, INFO, WARNING, ERROR, FATAL
}

/**
 * The ad server's `response_type`, matched by [code]. For rewarded loads SURVEY is a survey ad and
 * VAST a VAST video; OFFERWALL is valid for offerwall loads only.
 */
internal enum class ResponseType(val code: String) {
    /**
     * The code is the exact lowercase string compared against the server value.
     */
    SURVEY("survey"), OFFERWALL("offerwall"), VAST("vast")
}

/**
 * The delegate returns a less specific Result type. Because generics are erased, this cast checks
 * nothing about R at runtime, so a wrong type would only fail later, where the data is used.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> Result<T>.map(transform: (T) -> R): Result<R> =
    ResultTransforms.map(transform, this) as Result<R>

/**
 * Unlike map, transform returns a Result itself, so an Error coming from transform can replace a
 * Success.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> Result<T>.flatMap(transform: (T) -> Result<R>): Result<R> =
    ResultTransforms.flatMap(transform, this) as Result<R>

/**
 * transform receives only Error values and may turn them into a Success or a different Error of
 * the same type T.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Result<T>.recover(transform: (Result.Error) -> Result<T>): Result<T> =
    ResultTransforms.recover(transform, this) as Result<T>

/**
 * Hands an Error to [block]; the result itself is returned unchanged.
 */
internal fun <T> Result<T>.onError(block: (Result.Error) -> Unit): Result<T> {
    // A Success skips block entirely, and the same instance is returned in both cases so calls can
    // be chained.
    if (this is Result.Error) block(this)
    return this
}
