/*
 * Registers a device and posts payloads over an HttpClient, turning each reply into a Result.
 * loadPage flattens the device JSON and URL-encodes it into the query string. It adds an optional
 * signature, merges extra headers, sends a GET, and hands the body to SurveyResponseParser.
 * loadReward encodes its payload JSON into the query of a body-less POST and throws the reply body
 * away through VoidResponseParser. Both calls send HTTP errors through mapErrorResponse, and the
 * client holds no state besides its transport.
 */
package com.teltelin.internal

import java.net.URLEncoder
import org.json.JSONObject

/**
 * Form encoding is used, so a space becomes '+' and reserved characters are percent-escaped; for
 * example "a b&c" becomes "a+b%26c".
 */
private fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

/**
 * Lets the parser call the JsonKt helper as if it were a member of JSONObject.
 */
private fun JSONObject.optNonEmptyString(key: String): String? = JsonKt.optNonEmptyString(this, key)

/**
 * Registers the device to fetch a survey and posts payloads to the server, using [HttpClient] for transport.
 */
internal class ApiClient(
    private val transport: HttpClient
) : PageLoader {
    override fun loadPage(provider: DeviceRegisterRequest): Result<DeviceRegisterResponse> {
        val request = try {
            // Newlines are stripped so the JSON travels as one line inside the query. If encoding
            // fails, RegisterRequestEncode is returned before any network call.
            RequestJson.buildDeviceJson(provider).toString(0).replace("\n", "")
        } catch (e: Exception) {
            return Result.Error.RegisterRequestEncode(e)
        }
        val baseUrl = StringBuilder(provider.params.baseParams.host)

        baseUrl.append("/v2/device/register/false")
        baseUrl.append("?json=${urlEncode(request)}&dontencrypt=true")

        // The sig parameter is added only when both rewardInfo and its signature are non-null.
        provider.params.rewardInfo?.let { rewardInfo ->
            rewardInfo.signature?.let { baseUrl.append("&sig=${urlEncode(it)}") }
        }

        val url = baseUrl.toString()
        // additionalParams is applied after the defaults, so an entry with the same key overrides
        // "Content-Type" or "Accept". An empty or null map leaves the defaults alone.
        val headers = mutableMapOf("Content-Type" to "application/json", "Accept" to "application/json").apply {
            provider.params.additionalParams?.takeIf { it.isNotEmpty() }?.let { putAll(it) }
        }


        // All request data travels in the URL; a GET carries no body.
        return transport.sendRequest(
            url = url,
            method = HttpClient.Method.GET,
            headers = headers,
            body = null
        ).recover {
            // Only HttpError is remapped to a specific error; any other failure passes through
            // unchanged. flatMap then lets the parser's own Result stand in for the success.
            if (it is Result.Error.HttpError) mapErrorResponse(it) else it
        }.flatMap(SurveyResponseParser)
    }

    override fun loadReward(payload: SendToServerRequest): Result<Unit> {
        val json = try {
            val eventJson = RequestJson.buildPayload(payload).toString()
            // The JSON is percent-encoded here because QueryPairFormatter joins pairs without
            // encoding them.
            urlEncode(eventJson)
        } catch (e: Exception) {
            return Result.Error.SendToServerRequestEncode(e, payload)
        }

        val url = buildString {
            append(payload.base.host)
            append('/')
            append(payload.endpoint)
            append('?')
            append(
                listOf(
                    "json" to json,
                    "dontencrypt" to "true"
                ).joinToString("&", transform = QueryPairFormatter)
            )
        }

        return transport.sendRequest(
            url = url,
            method = HttpClient.Method.POST,
            headers = null,
            body = null
        ).recover {
            if (it is Result.Error.HttpError) mapErrorResponse(it) else it
        }.map(VoidResponseParser)
    }

    // Maps status codes to error kinds. A 400 splits on whether the message mentions "placement",
    // and a null message counts as not mentioning it. Unlisted codes such as 503 become
    // UnknownHttpError, which keeps the code.
    private fun mapErrorResponse(error: Result.Error.HttpError): Result.Error {
        return when (error.code) {
            204 -> Result.Error.NoFill
            401 -> Result.Error.UnknownAdUnit
            406 -> Result.Error.WrongApiKey
            400 -> if (error.message?.contains("placement") == true) {
                Result.Error.WrongPlacementId
            } else {
                Result.Error.WrongOrBadArguments(error.url, error.message)
            }

            408 -> Result.Error.InvalidRequest
            429 -> Result.Error.TooManyRequests
            500 -> Result.Error.ServerError(error.url, error.message)
            else -> Result.Error.UnknownHttpError(error.url, error.code, error.message)
        }
    }

    // Any exception during parsing is caught and returned as RegisterResponseParse together with
    // the raw text. This covers a missing required key, a wrong type, or an unknown response_type.
    private object SurveyResponseParser : (ByteArray) -> Result<DeviceRegisterResponse> {
        override fun invoke(bytes: ByteArray): Result<DeviceRegisterResponse> {
            // decodeToString reads the bytes as UTF-8 and replaces malformed sequences instead of
            // throwing.
            val raw = bytes.decodeToString()
            return try {
                val json = JSONObject(raw)
                val errorCode = json.getString("response_type")
                // An unrecognised response_type throws ResponseTypeException, which the catch
                // below turns into a parse error.
                val responseCode = ResponseType.values().firstOrNull { it.code == errorCode }
                    ?: throw ResponseTypeException(errorCode)
                val originEuropeanUnion =
                    if (json.has("origin_european_union")) json.getBoolean("origin_european_union") else null
                val content = json.getString("content")
                // s_id may arrive as a string or a number; the number 42 becomes "42".
                val survey = when (val surveyField = json.get("s_id")) {
                    is String -> surveyField
                    else -> json.getInt("s_id").toString()
                }
                val mobileData = json.getString("mobile_data")
                // A file_type code with no matching FileType falls back to UNKNOWN rather than
                // failing the whole parse.
                val assets =
                    AssetIterable(json).map {
                        StoredPayload(
                            cachePath = it.getString("cache_path"),
                            urlPath = it.getString("url_path"),
                            fileType = it.getInt("file_type").let { code ->
                                FileType.values().firstOrNull { type -> type.code == code }
                            }
                                ?: FileType.UNKNOWN
                        )
                    }.toList()
                // Fields read with getString or getBoolean are required; if one is absent, the
                // whole response fails to parse.
                val backgroundColor = json.getString("background_color")
                val shortSurvey = json.getBoolean("short_survey")
                val videoColor = json.getString("video_color")
                val hasAcceptedTerms = json.getBoolean("has_accepted_terms")
                val mediationTopViewBackgroundColor = json.optNonEmptyString("med_top_view_bg")
                val mediationTopViewSeparatorBackgroundColor = json.optNonEmptyString("med_top_view_sep_bg")
                val mediationTopViewTextColor = json.optNonEmptyString("med_top_view_txt_color")
                // Unlike the neighbouring med_ fields, the logo is required.
                val mediationTopViewLogo = json.getString("med_top_view_logo")
                val mediationBottomViewBackgroundColor = json.optNonEmptyString("med_bot_view_bg")
                val mediationBottomViewSeparatorBackgroundColor = json.optNonEmptyString("med_bot_view_sep_bg")
                val mediationBottomViewTextColor = json.optNonEmptyString("med_bot_view_txt_color")
                val mediationTopViewProgressBackgroundColor = json.optNonEmptyString("med_top_progr_bg")
                // Fields read after a has() check are optional and become null when absent. A
                // present but non-numeric value still throws.
                val surveyLOI = if (json.has("survey_loi")) json.getInt("survey_loi") else null
                val surveyIncidenceRate =
                    if (json.has("survey_ir")) json.getInt("survey_ir") else null
                val surveyClass = json.optNonEmptyString("survey_class")
                val surveyRewardName = json.optNonEmptyString("reward_name")
                val surveyRewardValue =
                    if (json.has("reward_value")) json.getInt("reward_value") else null
                val errorHtml = json.getString("error_html")
                val remainingCompletes =
                    if (json.has("remaining_completes")) json.getInt("remaining_completes") else null
                val surveyPrice = if (json.has("survey_price")) json.getInt("survey_price") else null


                val vastXml = json.optNonEmptyString("vast")
                val privacyPageUrl = json.optNonEmptyString("privacy_page_url")

                // The arguments are positional, so their order must match the
                // DeviceRegisterResponse constructor.
                val parsed = DeviceRegisterResponse(
                    responseCode,
                    originEuropeanUnion,
                    content,
                    survey,
                    mobileData,
                    assets,
                    backgroundColor,
                    shortSurvey,
                    videoColor,
                    hasAcceptedTerms,
                    mediationTopViewBackgroundColor,
                    mediationTopViewSeparatorBackgroundColor,
                    mediationTopViewTextColor,
                    mediationTopViewLogo,
                    mediationBottomViewBackgroundColor,
                    mediationBottomViewSeparatorBackgroundColor,
                    mediationBottomViewTextColor,
                    mediationTopViewProgressBackgroundColor,
                    surveyLOI,
                    surveyIncidenceRate,
                    surveyClass,
                    surveyRewardName,
                    surveyRewardValue,
                    errorHtml,
                    remainingCompletes,
                    surveyPrice,
                    vastXml,
                    privacyPageUrl
                )

                Result.Success(parsed)
            } catch (e: Exception) {
                Result.Error.RegisterResponseParse(e, raw)
            }
        }
    }

    // Joins a key and value with '=' and no encoding; ("dontencrypt", "true") gives
    // "dontencrypt=true".
    private object QueryPairFormatter : (Pair<String, String>) -> String {
        override fun invoke(p1: Pair<String, String>): String {
            return "${p1.first}=${p1.second}"
        }
    }

    // The response body is ignored; only success or failure matters.
    private object VoidResponseParser : (ByteArray) -> Unit {
        override fun invoke(bytes: ByteArray) {

        }
    }
}
