package com.teltelin

import android.content.Context
import android.util.Log
import com.teltelin.builder.AdOptions
import com.teltelin.builder.AdRequest
import com.teltelin.builder.InitOptions
import com.teltelin.builder.Platform
import com.teltelin.internal.AppComponents
import com.teltelin.internal.AppUtils
import com.teltelin.internal.IdentifierRecord
import com.teltelin.internal.IdentifierInfo
import com.teltelin.internal.IdentifierKind
import com.teltelin.internal.InitializedState
import com.teltelin.internal.MainThreadEventListener
import com.teltelin.internal.MainThreadRewardListener
import com.teltelin.internal.NotReadyState
import com.teltelin.internal.Result
import com.teltelin.internal.SafeRunner
import com.teltelin.internal.SdkConfiguration
import com.teltelin.internal.SdkLogger
import com.teltelin.listener.TeltelinEventListener
import com.teltelin.listener.TeltelinException
import com.teltelin.listener.TeltelinInitListener
import com.teltelin.listener.TeltelinOfferwallLoadListener
import com.teltelin.listener.TeltelinRewardListener
import com.teltelin.listener.TeltelinRewardedLoadListener
import com.teltelin.listener.TeltelinShowListener
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

class Teltelin {
    /**
     * Every readiness check reads this reference and counts the SDK as ready only when it holds an
     * InitializedState whose weak context is still alive. The field itself is replaced under
     * synchronized(this) rather than set, so a reader that fetched the old reference before a swap
     * keeps seeing the old value.
     */
    internal var state = AtomicReference<Any>(NotReadyState.INSTANCE)

    fun clearPlacement(placementId: String) {
        val ready = state.get() as? InitializedState
        val context = ready?.contextRef?.get()
        val result = if (ready != null && context != null) {
            AppComponents.getInstance().placementManager.dismiss(context, placementId)
            Unit
        } else {
            null
        }
        // The result is null only when there is no live InitializedState, and only that case is
        // logged.
        if (result == null) {
            Log.e(LOG_TAG, null, TeltelinException.NotInitialized)
        }
    }

    private fun onGetIdentifierInfo(): IdentifierInfo? {
        val ready = state.get() as? InitializedState
        val context = ready?.contextRef?.get()
        val info = if (ready != null && context != null) {
            when (val result = AppComponents.getInstance().identifierStore.getSettings()) {
                is Result.Success<*> -> {
                    val raw = result.data as IdentifierRecord
                    // The kind is mapped by ordinal, which relies on the raw type enum and
                    // IdentifierKind declaring their entries in the same order.
                    IdentifierInfo(raw.userId, IdentifierKind.entries[raw.type.ordinal], raw.optOut)
                }
                is Result.Error -> {
                    Log.e(LOG_TAG, null, result.teltelinException)
                    null
                }
            }
        } else {
            null
        }
        // A null info is logged as NotInitialized, including the case where the provider itself
        // failed and its own error was already logged above.
        if (info == null) {
            Log.e(LOG_TAG, null, TeltelinException.NotInitialized)
        }
        return info
    }

    private fun onHideAll() {
        val ready = state.get() as? InitializedState
        val context = ready?.contextRef?.get()
        val result = if (ready != null && context != null) {
            AppComponents.getInstance().placementManager.initialize(context)
            Unit
        } else {
            null
        }
        if (result == null) {
            Log.e(LOG_TAG, null, TeltelinException.NotInitialized)
        }
    }

    private fun onInitialize(
        context: Context,
        apiKey: String,
        listener: TeltelinInitListener?,
        options: InitOptions
    ) {
        // Any exception thrown during validation or startup is sent to the listener's onError
        // instead of reaching the caller.
        SafeRunner.run({ validateConfiguration(context, apiKey, listener, options) }) { error ->
            listener?.onError(error)
        }
    }

    private fun onIsPlacementLoaded(placementId: String): Boolean {
        val ready = state.get() as? InitializedState
        val context = ready?.contextRef?.get()
        val loaded: Boolean? = if (ready != null && context != null) {
            AppComponents.getInstance().placementManager.isReady(placementId)
        } else {
            null
        }
        // Before initialization this answers false instead of reporting an error.
        return loaded ?: false
    }

    private fun onIsPlacementVisible(placementId: String): Boolean {
        val ready = state.get() as? InitializedState
        val context = ready?.contextRef?.get()
        val visible: Boolean? = if (ready != null && context != null) {
            AppComponents.getInstance().placementManager.isShowing(placementId)
        } else {
            null
        }
        return visible ?: false
    }

    private fun onLoadOfferwall(
        placementId: String,
        adRequest: AdRequest,
        listener: TeltelinOfferwallLoadListener?
    ): Unit? {
        val ready = state.get() as? InitializedState
        val context = ready?.contextRef?.get()
        val loaded = if (ready != null && context != null) {
            // Any ad already held for this placement is hidden before loading, so a reload
            // replaces it rather than running beside it.
            clearPlacement(placementId)
            AppComponents.getInstance().adLoader.loadOfferwall(ready.configuration, placementId, adRequest, listener)
            Unit
        } else {
            null
        }
        // When not ready, the load-failed callback goes to the listener with NotInitialized, and
        // nothing is logged. With no listener, the call does nothing.
        return loaded ?: listener?.onOfferwallLoadFailed(placementId, TeltelinException.NotInitialized)
    }

    private fun onLoadRewardedAd(
        placementId: String,
        adRequest: AdRequest,
        listener: TeltelinRewardedLoadListener?
    ): Unit? {
        val ready = state.get() as? InitializedState
        val context = ready?.contextRef?.get()
        val loaded = if (ready != null && context != null) {
            clearPlacement(placementId)
            AppComponents.getInstance().adLoader.loadRewarded(ready.configuration, placementId, adRequest, listener)
            Unit
        } else {
            null
        }
        // Same fallback as the offerwall load: the listener gets NotInitialized, and a null
        // listener means a silent no-op.
        return loaded ?: listener?.onRewardedLoadFailed(placementId, TeltelinException.NotInitialized)
    }

    private fun onSetEventListener(listener: TeltelinEventListener?) {
        val registry = AppComponents.getInstance().listenerRegistry
        // The listener is wrapped so that callbacks go through the registry's dispatcher. Null
        // clears any listener already set. This does not need initialization.
        registry.eventListener.set(listener?.let { MainThreadEventListener(registry.executor, it) })
    }

    private fun onSetRewardListener(listener: TeltelinRewardListener?) {
        val registry = AppComponents.getInstance().listenerRegistry
        // This mirrors the event listener: the reward listener is wrapped with the registry's
        // dispatcher, or cleared when null.
        registry.rewardListener.set(listener?.let { MainThreadRewardListener(registry.executor, it) })
    }

    private fun onShow(placementId: String, listener: TeltelinShowListener?, adOptions: AdOptions): Unit? {
        val ready = state.get() as? InitializedState
        val context = ready?.contextRef?.get()
        val shown = if (ready != null && context != null) {
            AppComponents.getInstance().placementManager.show(context, adOptions, placementId, listener)
            Unit
        } else {
            null
        }
        // When not ready, onShowFailed is the only signal. Unlike hide, this path does not log.
        return shown ?: listener?.onShowFailed(placementId, TeltelinException.NotInitialized)
    }

    internal fun setReadyState(config: SdkConfiguration, context: Context) {
        synchronized(this) {
            // The caller's own context is held only through a WeakReference. If it is collected,
            // every check treats the SDK as not initialized again, even though the config remains.
            state.set(InitializedState(config, WeakReference(context)))
        }
        // Test mode is applied to the logger only after the new state has been published.
        SdkLogger.setTestMode(config.testMode)
    }

    internal fun validateConfiguration(
        context: Context,
        apiKey: String,
        listener: TeltelinInitListener?,
        options: InitOptions
    ) {
        val isUnsigned = AppUtils.isUnsigned(context)
        // A blank key, such as empty or whitespace only, fails before any state changes. Otherwise
        // the key and user id are trimmed, so " abc " is stored as "abc".
        val configResult: Result<SdkConfiguration> = if (apiKey.isBlank()) {
            Result.Error.EmptyApiKey
        } else {
            val testMode = options.testMode ?: false
            // An unsigned app outside test mode is only logged. Initialization still goes ahead.
            if (!testMode && isUnsigned) {
                Log.e(LOG_TAG, null, TeltelinException.UnsignedApp)
            }
            Result.Success(
                SdkConfiguration(
                    apiKey.trim(),
                    testMode,
                    options.userId?.trim(),
                    options.platform ?: Platform.NATIVE,
                    options.userProperties,
                    options.advertisingOptOut ?: false
                )
            )
        }
        when (configResult) {
            is Result.Success<*> -> {
                val config = configResult.data as SdkConfiguration
                val ready = state.get() as? InitializedState
                val readyContext = ready?.contextRef?.get()
                // Already initialized: reset the state and drop pending work before initializing again.
                val reinitialized = if (ready != null && readyContext != null) {
                    synchronized(this) {
                        // Leaving the ready state first makes every public call fail with
                        // NotInitialized while pending and current tasks are cancelled and the
                        // session is cleared. Only a successful restart puts a new
                        // InitializedState back.
                        state.set(NotReadyState.INSTANCE)
                    }
                    val tasks = AppComponents.getInstance().storage
                    tasks.pendingFutures?.forEach { it.cancel(true) }
                    tasks.pendingFutures = null
                    tasks.pendingTask?.cancel(true)
                    tasks.pendingTask = null
                    AppComponents.getInstance().apiClient.clear()
                    AppComponents.getInstance().transport.setPlacement(config)
                    // This reinitialize path skips the graph setup and crash handler install,
                    // which were done when the first initialization ran through the other branch.
                    AppComponents.getInstance().initializer.execute(config) { result ->
                        when (result) {
                            is Result.Success<*> -> {
                                setReadyState(config, context)
                                listener?.onSuccess()
                            }
                            is Result.Error -> listener?.onError(result.teltelinException)
                        }
                    }
                    Unit
                } else {
                    null
                }
                // Null here means there was no live InitializedState: this is a first
                // initialization, or a re-run after the held context was collected.
                if (reinitialized == null) {
                    val graph = AppComponents.getInstance()
                    val setup: Result<Unit> = try {
                        graph.sdkConfig = config
                        // Only the application context is kept here, and weakly, so the graph does
                        // not hold an Activity alive.
                        graph.contextRef = WeakReference(context.applicationContext)
                        Result.Success(Unit)
                    } catch (e: Exception) {
                        Result.Error.CompositionRootInitialization(e)
                    }
                    // A setup failure reports onError but does not stop the flow. The crash
                    // handler is still installed and the initializer still starts, so the listener
                    // can get onError and later onSuccess.
                    if (setup is Result.Error) {
                        listener?.onError(setup.teltelinException)
                    }
                    Thread.setDefaultUncaughtExceptionHandler(AppComponents.getInstance().crashHandler)
                    AppComponents.getInstance().initializer.execute(config) { result ->
                        when (result) {
                            is Result.Success<*> -> {
                                setReadyState(config, context)
                                listener?.onSuccess()
                            }
                            is Result.Error -> listener?.onError(result.teltelinException)
                        }
                    }
                }
            }
            is Result.Error -> listener?.onError(configResult.exception as TeltelinException)
        }
    }

    companion object {
        private const val LOG_TAG = "Teltelin"

        @Volatile
        internal var instance = Teltelin()

        /**
         * Returns the identifier information associated with the current session.
         *
         * @return Information about the user's identifier, or `null` if it is not available.
         */
        @JvmStatic
        fun getIdentifierInfo(): IdentifierInfo? = instance.onGetIdentifierInfo()

        /**
         * Initialize the SDK with [InitOptions].
         *
         * @param context Application context.
         * @param apiKey User's Teltelin's SDK API Key
         * @param listener Callback for SDK initialization results.
         * @param options Options for SDK initialization.
         */
        @JvmStatic
        fun initialize(
            context: Context,
            apiKey: String,
            listener: TeltelinInitListener? = null,
            options: InitOptions? = null
        ) {
            // When options are omitted, the default built options are used, which means no test
            // mode, the NATIVE platform and no advertising opt-out.
            instance.onInitialize(context, apiKey, listener, options ?: InitOptions.Builder().build())
        }

        /**
         * Returns whether the SDK is currently initialized and ready for use.
         *
         * This method can be used to check if the SDK has been initialized successfully,
         * which is necessary before performing other SDK operations like loading or showing offers.
         *
         * @return `true `if the SDK is fully initialized and ready for use, `false` otherwise.
         */
        @JvmStatic
        fun isInitialized(): Boolean {
            val ready = instance.state.get() as? InitializedState
            val context = ready?.contextRef?.get()
            // This is the same liveness rule used by every other call: there must be an
            // initialized state and its weak context must not have been collected.
            return ready != null && context != null
        }

        /**
         * Returns whether an ad placement is currently visible to the user.
         *
         * A placement is considered visible when it is actively shown on screen
         * after a successful call to [showPlacement].
         * This method will return false when the placement is fully dismissed.
         *
         * @param placementId Unique identifier of the ad placement to check provided on the dashboard.
         * @return `true` when the ad placement is visible, `false`otherwise.
         */
        @JvmStatic
        fun isPlacementVisible(placementId: String): Boolean = instance.onIsPlacementVisible(placementId)

        /**
         * Returns whether a placement is currently loaded and ready to show.
         *
         * A placement is considered loaded when an offerwall or rewarded ad
         * has been successfully loaded using [loadRewardedAd] or  [loadOfferwall].
         *
         * @param placementId Unique identifier of the ad placement to check provided on the dashboard.
         * @return `true` if the placement is loaded and ready to show, `false` otherwise.
         */
        @JvmStatic
        fun isPlacementLoaded(placementId: String): Boolean = instance.onIsPlacementLoaded(placementId)

        /**
         * Loads a rewarded ad for the specified placement.
         *
         * @param placementId Unique identifier of the ad placement to load provided on the dashboard.
         * @param listener Listener for ad load results. Optional.
         * @param adRequest Ad request options. Optional.
         */
        @JvmStatic
        fun loadRewardedAd(
            placementId: String,
            listener: TeltelinRewardedLoadListener? = null,
            adRequest: AdRequest? = null
        ) {
            instance.onLoadRewardedAd(placementId, adRequest ?: AdRequest.Builder().build(), listener)
        }

        /**
         * Loads an offerwall for the specified placement.
         *
         * @param placementId Unique identifier of the ad placement to load provided on the dashboard.
         * @param listener Listener for ad load results. Optional.
         * @param adRequest Ad request options. Optional.
         */
        @JvmStatic
        fun loadOfferwall(
            placementId: String,
            listener: TeltelinOfferwallLoadListener? = null,
            adRequest: AdRequest? = null
        ) {
            instance.onLoadOfferwall(placementId, adRequest ?: AdRequest.Builder().build(), listener)
        }

        /**
         * Shows a loaded ad for the specified placement.
         *
         * @param placementId Unique identifier of the ad placement to show.
         * @param listener Listener for ad show results. Optional.
         * @param adOptions Options for the ad. Optional.
         */
        @JvmStatic
        fun showPlacement(placementId: String, listener: TeltelinShowListener? = null, adOptions: AdOptions? = null) {
            instance.onShow(placementId, listener, adOptions ?: AdOptions.Builder().build())
        }

        /**
         * Hides a loaded ad for the specified placement if showing.
         *
         * @param placementId Unique identifier of the ad placement to hide.
         */
        @JvmStatic
        fun hide(placementId: String) = instance.clearPlacement(placementId)

        /**
         * Hides any loaded ads that are currently showing.
         * Noop if there is no showing  loaded ad.
         */
        @JvmStatic
        fun hideAll() = instance.onHideAll()

        /**
         * Sets the listener for general SDK events.
         *
         * @param listener Listener for SDK events. Set to null to remove the listener.
         */
        @JvmStatic
        fun setEventListener(listener: TeltelinEventListener?) = instance.onSetEventListener(listener)

        /**
         * Sets the listener for reward events.
         *
         * @param listener Listener for reward events. Set to null to remove the listener.
         */
        @JvmStatic
        fun setRewardListener(listener: TeltelinRewardListener?) = instance.onSetRewardListener(listener)
    }
}
