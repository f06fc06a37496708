/*
 * Adapts a SurveyDelegate's callbacks into ObservableValue streams and a panel state for one
 * placement. Most callbacks do one of three things: push a JavaScript URL into webMessageStream,
 * emit an AdEvent on eventStream, or flip the visibility, focus and loading flags. The getters
 * return values copied from the OfferData at construction. JSON from the page arrives through
 * openWebView and setSurveyCompleted and is parsed by the private helpers, which send parse
 * failures to errorSink instead of throwing. panelState starts Active and moves to Dismissed,
 * Completed or Error, and the redirect URL kept by openWebView is what onError later matches
 * failing URLs against.
 */
package com.teltelin.internal

import android.os.Handler
import android.os.Looper
import com.teltelin.listener.TeltelinSurveyReward
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * errorSink receives the parse failures and the errors passed in through the error callbacks.
 * surveyRepository receives the open, close and custom events, each tagged with surveyConfig.
 */
internal class BannerController(
    private val errorSink: ResultCallback,
    val surveyConfig: OfferData,
    override val placementId: String,
    val surveyRepository: EventTracker<OfferData>,
    playOptions: PlayOptions
) : SurveyDelegate {

    /**
     * Holds the Redirect URL from the last successfully parsed mediation action. It is null when
     * no action has been parsed or the action was not a Redirect, and then onError forwards
     * nothing.
     */
    private var matchText: String? = null
    private val clientId: String = surveyConfig.title
    private val deviceInfo: String = surveyConfig.deviceInfo.toJson()
    /**
     * Starts true, and pause is the only writer; nothing here sets it back to true.
     */
    private val loadingState: ObservableValue<Boolean> = ObservableValue(true)
    val eventStream: ObservableValue<AdEvent> = ObservableValue()
    val surveyActionStream = ObservableValue<NavigationAction.Redirect?>()
    val messageStream: ObservableValue<String?> = ObservableValue()
    val urlStream: ObservableValue<String?> = ObservableValue()
    /**
     * Built with a main-looper Handler, as mediationStream is. onReload sets it true and
     * hideVisibility sets it false.
     */
    val visibilityState = ObservableValue(false, Handler(Looper.getMainLooper()))
    val progressStream: ObservableValue<Int?> = ObservableValue(0)
    /**
     * Holds the last parsed MediationSurvey, which getBottomLogo and destroy read;
     * hideMediationViews resets it to null.
     */
    val mediationStream = ObservableValue<MediationSurvey?>(null, Handler(Looper.getMainLooper()))
    private val sdkVersion: String = surveyConfig.trackingUrl
    private val appVersion: String = surveyConfig.subtitle
    private val panelUrl: String = surveyConfig.clickUrl
    private val fallbackUrl: String = surveyConfig.expiry
    val surveyItemDefault: StoredPayload? = surveyConfig.rewardAmount
    private val osName: String = surveyConfig.currency
    private val brand: String = surveyConfig.description
    val orientationStream = ObservableValue<ScreenOrientation>()
    val webMessageStream = ObservableValue<Resource?>()
    val focusState = ObservableValue(false)

    /**
     * Starts Active, and the callbacks below move it to Dismissed, Completed or Error; isShowing
     * reports true for any of those three.
     */
    private var panelState: AdController.State = AdController.State.Active

    // ── SurveyDelegate ─────────────────────────────────────────────────────

    override fun onLoaded() {
        // Records AdNotReady as the panel state and emits it, then hides the panel and clears the
        // loading flag. This is the same sequence the close-failure handlers run.
        val error = Result.Error.AdNotReady
        panelState = AdController.State.Error(error)
        eventStream.setValueRef(WeakReference(AdEvent.Error(error)))
        hideVisibility()
        pause()
    }

    override fun hideLoader() = postValue(Resource.UrlResource(JS_LOSE_FOCUS), webMessageStream)
    override fun showLoader() = postValue(Resource.UrlResource(JS_LOSE_FOCUS), webMessageStream)
    override fun getSurveyEnabledFlow(): ObservableValue<Boolean> = visibilityState
    override fun getLoadingFlow(): ObservableValue<Boolean> = focusState
    override fun getStatusFlow(): ObservableValue<NavigationAction.Redirect?> = surveyActionStream
    override fun getSeparatorColor(): String = panelUrl
    override fun observeLoaded(): ObservableValue<Boolean> = loadingState

    override fun onUserNotEligible() {
        eventStream.setValueRef(WeakReference(AdEvent.UserNotEligible))
        // Moves to Completed only while the repository reports active; otherwise panelState keeps
        // its previous value.
        if (surveyRepository.isActive()) panelState = AdController.State.Completed
    }

    override fun onSurveyUnavailable() = postValue(Resource.UrlResource(JS_LOSE_FOCUS), webMessageStream)
    override fun getProgressBackgroundColor(): String = fallbackUrl

    override fun onUserRejectedSurvey() {
        eventStream.setValueRef(WeakReference(AdEvent.UserReject))
    }

    override fun onSurveyDismissed() {
        // Acts only when a text field currently has focus, so a dismiss with no focused field
        // posts no script and leaves focusState as it is.
        if (focusState.value == true) {
            postValue(Resource.UrlResource(JS_LOSE_FOCUS), webMessageStream)
            focusState.setValueRef(WeakReference(false))
        }
    }

    /**
     * Example: a progress of 100 or more returns surveyConfig.expiry, while a progress of 40, or a
     * null progress read as 0, returns surveyConfig.status.
     */
    override fun getProgressColor(): String = if ((progressStream.value ?: 0) >= 100) surveyConfig.expiry else surveyConfig.status
    override fun onVideoEnd() = hideVisibility()
    /**
     * Marks the panel Dismissed before pausing, so isShowing returns true afterwards.
     */
    override fun reload() { panelState = AdController.State.Dismissed; pause() }
    override fun getSurveyUrlFlow(): ObservableValue<String?> = messageStream
    override fun dismiss() {
        // Reports to the repository first, then tells the page the panel closed, then emits Close
        // to observers.
        surveyRepository.onEvent(surveyConfig)
        postValue(Resource.UrlResource(JS_PANEL_CLOSED), webMessageStream)
        eventStream.setValueRef(WeakReference(AdEvent.Close))
    }
    override fun getBottomLogo(): StoredPayload? {
        // Returns null when no mediation data has been parsed. One leading dot is stripped from
        // the provider path, so ".img/a.png" matches an item whose cachePath is "img/a.png"; no
        // match also gives null.
        val url = mediationStream.value?.providerImagePath ?: return null
        return surveyConfig.items.firstOrNull { it.cachePath == url.removePrefix(".") }
    }
    override fun isShowing(): Boolean {
        val s = getPanelState()
        return s == AdController.State.Dismissed || s == AdController.State.Completed || s is AdController.State.Error
    }
    override fun getServerData(): String = clientId

    override fun openWebView(json: String) {
        // On success, stores the survey, asks the page to load its url and keeps any redirect URL
        // for onError. On failure, the stream and matchText stay untouched and errorSink is told.
        when (val result = parseMediationSurvey(json)) {
            is Result.Success -> {
                mediationStream.setValueRef(WeakReference(result.data))
                webMessageStream.setValueRef(WeakReference(Resource.MediationResource(result.data.url)))
                matchText = (result.data.action as? NavigationAction.Redirect)?.url
            }
            is Result.Error -> errorSink.onResult(result)
        }
    }

    override fun getSurveyStateFlow(): ObservableValue<Resource?> = webMessageStream
    override fun getSurveyCompletedFlow(): ObservableValue<String?> = urlStream

    override fun setSurveyCompleted(json: String?) {
        // A null json skips the reward entirely, but Complete is still emitted below.
        json?.let {
            when (val result = parseSurveyInfo(it)) {
                is Result.Success -> {
                    val info = result.data
                    val reward = TeltelinSurveyReward(
                        points = info.rewardValue, currency = info.rewardName,
                        placementId = placementId, cpa = info.surveyCPA,
                        surveyClass = info.surveyClass, remainingCompletes = info.remainingCompletes,
                        incidenceRate = info.surveyIR, lengthOfInterview = info.surveyLOI
                    )
                    // Reward is emitted before Complete, so when the payload parses, observers get
                    // both in that order.
                    eventStream.setValueRef(WeakReference(AdEvent.Reward(reward)))
                }
                is Result.Error -> errorSink.onResult(result)
            }
        }
        // Emitted on every call, including when parsing failed and errorSink was already notified.
        eventStream.setValueRef(WeakReference(AdEvent.Complete))
        // Moves to Completed only if the repository reports enabled; otherwise the state is left
        // as it was.
        if (surveyRepository.isEnabled()) panelState = AdController.State.Completed
    }

    override fun getUserAgent(): String = osName
    override fun showToast(message: String) = messageStream.setValueRef(WeakReference(message))
    override fun getTopLogo(): StoredPayload? = surveyItemDefault
    override fun getBottomBarColor(): String = appVersion
    override fun getDeviceInfo(): String = deviceInfo
    override fun getConfigValue(): String = surveyConfig.category
    override fun hideMediationViews() = mediationStream.setValueRef(WeakReference(null))
    override fun getTextColor(): String = sdkVersion
    override fun onReload() = visibilityState.setValueRef(WeakReference(true))
    override fun getSurveyConfigFlow(): ObservableValue<MediationSurvey?> = mediationStream
    override fun onClosed() {}
    override fun getSurveyId(): String = brand

    override fun destroy() {
        // Hides the panel in every case. With no parsed mediation data, or with a Close action,
        // the close step runs. A Redirect action is published on surveyActionStream without
        // pausing, and any other action does nothing further.
        hideVisibility()
        val data = mediationStream.value
        if (data != null) {
            val action = data.action
            if (action is NavigationAction.Close) {
                executeClosePanel(
                    onClose = { pause() },
                    onError = { error ->
                        panelState = AdController.State.Error(error)
                        eventStream.setValueRef(WeakReference(AdEvent.Error(error)))
                        hideVisibility()
                        pause()
                    }
                )
            } else if (action is NavigationAction.Redirect) {
                surveyActionStream.setValueRef(WeakReference(action))
            }
        } else {
            executeClosePanel(
                onClose = { pause() },
                onError = { error ->
                    panelState = AdController.State.Error(error)
                    eventStream.setValueRef(WeakReference(AdEvent.Error(error)))
                    hideVisibility()
                    pause()
                }
            )
        }
    }

    override fun onTextFieldUnfocus() = focusState.setValueRef(WeakReference(false))
    override fun onCloseSurvey() = postValue(Resource.UrlResource(JS_PLAY_VIDEO), webMessageStream)
    override fun onDetachedFromWindow() = onWindowFocusChanged(false)
    /**
     * Embeds hasFocus as a JavaScript boolean literal; for example, onDetachedFromWindow produces
     * webViewFocus(false).
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) =
        postValue(Resource.UrlResource("javascript:Pollfish.mobile.interface.webViewFocus($hasFocus);"), webMessageStream)
    override fun openWebsite(url: String) = urlStream.setValueRef(WeakReference(url))
    override fun observeOrientation(): ObservableValue<ScreenOrientation> = orientationStream

    override fun onCloseWithoutShow() {
        // Set to Dismissed before the close step, so a failing close overwrites it with an Error
        // state.
        panelState = AdController.State.Dismissed
        executeClosePanel(
            onClose = { pause() },
            onError = { error ->
                panelState = AdController.State.Error(error)
                eventStream.setValueRef(WeakReference(AdEvent.Error(error)))
                hideVisibility()
                pause()
            }
        )
    }

    /**
     * Observers of observeLoaded see false after onLoaded, after reload, and after close steps
     * whether they succeed or fail.
     */
    override fun pause() = loadingState.setValueRef(WeakReference(false))
    override fun observeState(): ObservableValue<AdEvent> = eventStream
    override fun getProgressFlow(): ObservableValue<Int?> = progressStream
    override fun onTextFieldFocus() = focusState.setValueRef(WeakReference(true))
    override fun onEnterPressed() = postValue(Resource.UrlResource(JS_LOSE_FOCUS), webMessageStream)
    override fun onRefresh() = postValue(Resource.UrlResource(JS_RELOAD), webMessageStream)

    override fun onError(error: Result.Error.WebViewReceivedError) {
        val url = error.url
        // Forwards only errors whose URL contains the last redirect URL, so with no redirect
        // stored every web view error is dropped. On a match, webMessageStream receives
        // surveyConfig.locale as a StringResource.
        if (matchText != null && url.contains(matchText!!)) {
            errorSink.onResult(error)
            webMessageStream.setValueRef(WeakReference(Resource.StringResource(surveyConfig.locale)))
        }
    }

    override fun setStatus(action: NavigationAction.Redirect) {
        webMessageStream.setValueRef(WeakReference(Resource.UrlResource(action.url)))
    }

    override fun sendToServer(key: String, value: String) = surveyRepository.onEventWithParams(key, value, surveyConfig)

    override fun setSize(size: Pair<Int, Int>) {
        // Reports to surveyRepository.onError, then tells the page the panel opened, then emits
        // Present.
        surveyRepository.onError(surveyConfig)
        postValue(Resource.UrlResource(JS_PANEL_OPENED), webMessageStream)
        eventStream.setValueRef(WeakReference(AdEvent.Present))
    }

    override fun onError(error: Result.Error.HideMediationViewsError) = errorSink.onResult(error)

    override fun onEvent(error: Result.Error.ShowMediationViewsError) {
        errorSink.onResult(error)
        // Uses the same locale fallback as a matched web view error, but forwards the error
        // unconditionally.
        webMessageStream.setValueRef(WeakReference(Resource.StringResource(surveyConfig.locale)))
    }

    override fun onResult(error: Result.Error) = errorSink.onResult(error)

    // ── Internal helpers ───────────────────────────────────────────────────

    fun getPanelState(): AdController.State = panelState

    // Sets a stream value; the web view posts the loads it triggers to the main thread.
    private fun <T> postValue(value: T, stream: ObservableValue<T>) = stream.setValueRef(WeakReference(value))

    /**
     * Writes only when the value is not already false, and a null value also counts as not false.
     * Repeated hides therefore cause no extra writes.
     */
    fun hideVisibility() {
        if (visibilityState.value != false) visibilityState.setValueRef(WeakReference(false))
    }

    // Runs the close step; a failure while closing is reported as a panel error.
    @Suppress("TooGenericExceptionCaught")
    private inline fun executeClosePanel(onClose: () -> Unit, onError: (Result.Error) -> Unit) {
        // Any Exception from onClose is turned into a CloseError for onError instead of
        // propagating. Because the function is inline, both lambdas run in the caller's frame.
        try {
            onClose()
        } catch (exception: Exception) {
            onError(Result.Error.CloseError(exception))
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun parseMediationSurvey(json: String): Result<MediationSurvey> =
        try {
            // Malformed JSON or a missing action object, url, surveyByTxt or providerImgPath
            // yields MediationParamsParse with the raw json. Only an action object that
            // ActionParser rejects falls back to Close.
            val jsonObject = JSONObject(json)
            // An action that cannot be parsed falls back to closing the panel.
            val action = when (val actionResult = ActionParser.parseAction(jsonObject.getJSONObject("action"))) {
                is Result.Success -> actionResult.data
                is Result.Error -> NavigationAction.Close
            }
            Result.Success(
                MediationSurvey(
                    action,
                    jsonObject.getString("url"),
                    jsonObject.getString("surveyByTxt"),
                    jsonObject.getString("providerImgPath")
                )
            )
        } catch (exception: Exception) {
            Result.Error.MediationParamsParse(exception, json)
        }

    /**
     * survey_price, reward_name and reward_value are required; if getInt or getString cannot read
     * one, the result is SurveyInfoParse with the raw json. survey_ir, survey_loi, survey_class
     * and remaining_completes become null when unreadable, and a blank survey_class also becomes
     * null.
     */
    private fun parseSurveyInfo(json: String): Result<SurveyInfo> {
        val jsonObject = try {
            JSONObject(json)
        } catch (exception: JSONException) {
            return Result.Error.SurveyInfoParse(exception, json)
        }
        val surveyCPA = try {
            jsonObject.getInt("survey_price")
        } catch (exception: JSONException) {
            return Result.Error.SurveyInfoParse(exception, json)
        }
        val surveyIR: Int? = try {
            jsonObject.getInt("survey_ir")
        } catch (exception: JSONException) {
            null
        }
        val surveyLOI: Int? = try {
            jsonObject.getInt("survey_loi")
        } catch (exception: JSONException) {
            null
        }
        val surveyClass: String? = try {
            jsonObject.getString("survey_class").trim().ifEmpty { null }
        } catch (exception: JSONException) {
            null
        }
        val rewardName = try {
            jsonObject.getString("reward_name").trim()
        } catch (exception: JSONException) {
            return Result.Error.SurveyInfoParse(exception, json)
        }
        // Example: a reward_name of "  " trims to empty and fails with empty_reward_name.
        if (rewardName.isEmpty()) {
            return Result.Error.SurveyInfoParse(IllegalArgumentException("empty_reward_name"), json)
        }
        val rewardValue = try {
            jsonObject.getInt("reward_value")
        } catch (exception: JSONException) {
            return Result.Error.SurveyInfoParse(exception, json)
        }
        val remainingCompletes: Int? = try {
            jsonObject.getInt("remaining_completes")
        } catch (exception: JSONException) {
            null
        }
        return Result.Success(
            SurveyInfo(surveyCPA, surveyIR, surveyLOI, surveyClass, rewardName, rewardValue, remainingCompletes)
        )
    }

    /**
     * Script URLs loaded into the page. hideLoader, showLoader, onSurveyUnavailable,
     * onEnterPressed and onSurveyDismissed all send the lose-focus script.
     */
    private companion object {
        const val JS_LOSE_FOCUS = "javascript:Pollfish.mobile.interface.loseFocus(true);"
        const val JS_PANEL_CLOSED = "javascript:Pollfish.mobile.interface.panelClosed();"
        const val JS_PANEL_OPENED = "javascript:Pollfish.mobile.interface.panelOpened();"
        const val JS_PLAY_VIDEO = "javascript:Pollfish.mobile.interface.playVideo();"
        const val JS_RELOAD = "javascript:window.location.reload(true);"
    }
}
