/*
 * Drives a rewarded video placement shown in a WebView by turning player tracking events, size,
 * focus and tap callbacks into a lifecycle state and a set of observable values that the view
 * reads. Player commands are JavaScript URLs pushed into commandData, which starts with the
 * placement markup and is replaced by the chosen companion's content once the video completes.
 * setSize should come first: it stores the viewport and issues the initial mute and play commands,
 * and completion later uses that viewport to pick a companion. Tracking pings go through
 * requestDispatcher, and only their failures reach eventListener.
 */
package com.teltelin.internal

import com.teltelin.listener.TeltelinAdReward
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * AdController implementation for ad placements.
 * Listens to video events from the WebView and manages state accordingly.
 *
 * @param eventListener The publicly observable event listener.
 * @param adData The ad's data.
 * @param placementId The ad ID.
 * @param playerConfig Configurations specifying the player's initial state.
 * @param requestDispatcher The service to dispatch async requests with.
 */
internal class AdPlacementController(
    private val eventListener: ResultCallback,
    private val adData: VastVideoRewardedAd,
    override val placementId: String,
    private val playerConfig: PlayOptions,
    private val requestDispatcher: AsyncRequest<KeyProvider, Unit>,
) : AdViewModel {
    /**
     * Set by setSize and cleared by dismiss; while null, completion keeps the first companion
     * instead of matching aspect ratios.
     */
    private var viewportSize: Pair<Int, Int>? = null
    private val stateData = ObservableValue<AdEvent>()
    private val formatData = ObservableValue(adData.vastAttributes.videoOrientation)
    private val loadingState = ObservableValue(true)
    /**
     * Starts with the placement markup, so the view has content to load before any player command
     * is issued.
     */
    private val commandData = ObservableValue<Resource>(Resource.StringResource(adData.placement))
    private val currentAdData = ObservableValue<VastCompanion>()
    private val rewardGrantedData = ObservableValue(false)
    private val readyData = ObservableValue(false)
    /**
     * Set by setSize, flipped by toggleMute, and reset to a null reference on completion, after
     * which toggleMute matches neither branch and sends no command.
     */
    private val mutedData = ObservableValue<Boolean>()
    private val urlData = ObservableValue<String>()
    /**
     * Moves from NotReady to Active on Start and to Completed on Complete; pause, reload and
     * reportError can also overwrite it.
     */
    private var state: AdController.State = AdController.State.NotReady

    override fun onLoaded() {
        reportError(Result.Error.AdNotReady)
    }

    override fun dismissPrivacyInfo() {
        urlData.setValueRef(WeakReference(adData.privacyPageUrl))
    }

    override fun observeLoaded(): ObservableValue<Boolean> = loadingState

    override fun onClosed() {
        reportError(Result.Error.PreloadEmpty)
    }

    override fun reload() {
        state = AdController.State.Dismissed
        loadingState.setValueRef(WeakReference(false))
    }

    override fun getMuteState(): ObservableValue<Boolean> = rewardGrantedData

    override fun dismiss() {
        viewportSize = null
        stateData.setValueRef(WeakReference<AdEvent>(AdEvent.Close))
    }

    override fun getAdData(): ObservableValue<VastCompanion> = currentAdData

    override fun isShowing(): Boolean =
        state == AdController.State.Dismissed ||
            state == AdController.State.Completed ||
            state is AdController.State.Error

    fun getState(): AdController.State = state

    /**
     * Records the failure as the state before notifying observers and the listener, then clears
     * the loading flag so any spinner stops.
     */
    private fun reportError(failure: Result.Error) {
        state = AdController.State.Error(failure)
        val event = AdEvent.Error(failure)
        stateData.setValueRef(WeakReference(event))
        eventListener.onResult(failure)
        loadingState.setValueRef(WeakReference(false))
    }

    override fun getPageState(): ObservableValue<Resource> = commandData

    override fun getUrl(): ObservableValue<String> = urlData

    /**
     * Only an active playback emits UserReject before pause moves it to Dismissed; any exception
     * is reported as UncaughtException instead of being thrown.
     */
    override fun destroy() {
        try {
            if (state == AdController.State.Active) {
                stateData.setValueRef(WeakReference(AdEvent.UserReject))
            }

            pause()
        } catch (e: Exception) {
            eventListener.onResult(Result.Error.UncaughtException(e))
        }
    }

    /**
     * Each branch sends the opposite player command and then stores the new flag, so the two stay
     * in step.
     */
    override fun toggleMute() {
        if (mutedData.valueRef.get() == true) {
            commandData.bindState(Resource.UrlResource("javascript:player.muted(false);"))
            mutedData.setValueRef(WeakReference(false))
        } else if (mutedData.valueRef.get() == false) {
            commandData.bindState(Resource.UrlResource("javascript:player.muted(true);"))
            mutedData.setValueRef(WeakReference(true))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) commandData.bindState(Resource.UrlResource("javascript:player.play();"))
        else commandData.bindState(Resource.UrlResource("javascript:player.pause();"))
    }

    override fun getVisibilityState(): ObservableValue<Boolean> = mutedData

    override fun observeOrientation(): ObservableValue<ScreenOrientation> = formatData

    override fun getScreenState(): ObservableValue<Boolean> = readyData

    /**
     * Only Active becomes Dismissed, so Completed or Error states survive a pause; the loading
     * flag is cleared in every case.
     */
    override fun pause() {
        if (state == AdController.State.Active) {
            state = AdController.State.Dismissed
        }
        loadingState.setValueRef(WeakReference(false))
    }

    override fun observeState(): ObservableValue<AdEvent> = stateData

    /**
     * Does nothing until completion has chosen a companion, or if that companion has no
     * clickThrough URL.
     */
    override fun onTap() {
        currentAdData.valueRef.get()?.clickThrough?.let { loadContent(it) }
    }

    /**
     * A WebView request is handled only when s equals the URL (the pair's second value) of a
     * tracking event. The ping is dispatched asynchronously and an empty success is returned at
     * once, without waiting. Unknown URLs give UnhandledWebRequest.
     */
    override fun fetchAdData(s: String): Result<WebResponse> =
        adData.vastAttributes.allTrackingEvents.find { it.second == s }?.let {
            requestDispatcher.execute(WebTrackRequest(it.second)) { result ->
                if (result is Result.Error) eventListener.onResult(result)
            }

            Result.Success(WebResponse())
        } ?: Result.Error.UnhandledWebRequest(s)

    override fun setSize(size: Pair<Int, Int>) {
        viewportSize = size
        stateData.setValueRef(WeakReference<AdEvent>(AdEvent.Present))

        if (playerConfig.muted) {
            commandData.bindState(Resource.UrlResource("javascript:player.muted(true);"))
            mutedData.setValueRef(WeakReference(true))
        } else {
            commandData.bindState(Resource.UrlResource("javascript:player.muted(false);"))
            mutedData.setValueRef(WeakReference(false))
        }

        // Pushed after the mute command, so the player applies the configured mute before playback
        // starts.
        commandData.bindState(Resource.UrlResource("javascript:player.play();"))
    }

    /**
     * Fires the current companion's Click tracking URL, if present, before emitting Click and
     * publishing s for the view to open.
     */
    override fun loadContent(s: String) {
        currentAdData.valueRef.get()?.trackingEvents?.get(TrackingEvent.Click)?.let {
            requestDispatcher.execute(VastTrackEventRequest(it)) { result ->
                if (result is Result.Error) eventListener.onResult(result)
            }
        }

        stateData.setValueRef(WeakReference<AdEvent>(AdEvent.Click))
        urlData.setValueRef(WeakReference(s))
    }

    override fun onError(error: Result.Error.WebViewReceivedError) {
        val url = error.url

        // An error moves the controller into Error only when its URL is one of the ad's tracking
        // URLs; blank or other URLs are ignored.
        if (url.isNotBlank()) {
            adData.vastAttributes.allTrackingEvents.find { it.second == url }?.let { reportError(error) }
        }
    }

    override fun handleEvent(event: TrackingEvent) {
        if (event == TrackingEvent.Start) {
            state = AdController.State.Active
            stateData.setValueRef(WeakReference<AdEvent>(AdEvent.Start))
        } else if (event == TrackingEvent.Complete) {
            state = AdController.State.Completed
            stateData.setValueRef(WeakReference<AdEvent>(AdEvent.Complete))
            // The reward event follows Complete immediately and carries the ad's reward value and
            // name plus this placement's ID.
            stateData.setValueRef(
                WeakReference(
                    AdEvent.Reward(
                        TeltelinAdReward(adData.rewardValue, adData.rewardName, placementId),
                    ),
                ),
            )

            // With no companions, completion only emits Complete and Reward, and none of the
            // observables below change.
            adData.vastAttributes.companions?.let { companions ->
                var targetVideo = companions.first()
                val vp = viewportSize

                // Pick the variant whose aspect ratio is closest to the viewport's
                if (companions.size > 1 && vp != null) {
                    // For example, a 1080x1920 viewport gives 0.5625. A 1920x1080 companion
                    // (1.778, diff 1.215) loses to a 720x1280 one (0.5625, diff 0). The strict <
                    // keeps the earliest companion on ties.
                    val targetRatio = vp.first / vp.second.toFloat()
                    var bestRatioDiff = Float.POSITIVE_INFINITY

                    companions.forEach {
                        val itRatio = it.width / it.height.toFloat()
                        val ratioDiff = abs(targetRatio - itRatio)

                        if (ratioDiff < bestRatioDiff) {
                            targetVideo = it
                            bestRatioDiff = ratioDiff
                        }
                    }
                }

                formatData.setValueRef(WeakReference(targetVideo.orientation))
                // Replaces the command value directly, so the view loads the companion's content
                // instead of a player command.
                commandData.setValueRef(WeakReference(Resource.StringResource(targetVideo.content)))
                // Only the chosen companion's CreativeView URLs are pinged.
                targetVideo.trackingEvents.filterKeys { it is TrackingEvent.CreativeView }
                    .forEach {
                        requestDispatcher.execute(VastTrackEventRequest(it.value)) { result ->
                            if (result is Result.Error) eventListener.onResult(result)
                        }
                    }

                // Publishes the chosen companion, which onTap and loadContent later read, and
                // raises the ready and reward-granted flags.
                currentAdData.setValueRef(WeakReference(targetVideo))
                mutedData.setValueRef(WeakReference(null))
                readyData.setValueRef(WeakReference(true))
                rewardGrantedData.setValueRef(WeakReference(true))
            }
        } else if (event is TrackingEvent.Error) reportError(Result.Error.VastError(event))
    }
}
