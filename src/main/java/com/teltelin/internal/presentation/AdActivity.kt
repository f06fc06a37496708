/*
 * Hosts one ad placement full screen: it resolves the placement id from the launching intent,
 * picks a controller for the ad unit type, builds a matching view and sends the controller's
 * events to the caller's ResultReceiver. Setup in onCreate runs as a chain of checks, and the
 * first one that fails reports an error and finishes before later fields are set. After setup,
 * three observable values drive the activity: state events are forwarded, orientation changes are
 * applied, and a false loaded value tears everything down and finishes. onDestroy detaches the
 * same listeners and receiver again for cases where the system ends the activity first.
 */
package com.teltelin.internal.presentation

import android.app.Activity
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.teltelin.internal.AdActionReceiver
import com.teltelin.internal.AdController
import com.teltelin.internal.AdEvent
import com.teltelin.internal.AdViewCallbacks
import com.teltelin.internal.AdViewFactory
import com.teltelin.internal.AdViewModel
import com.teltelin.internal.AppComponents
import com.teltelin.internal.ObservableValue
import com.teltelin.internal.BannerController
import com.teltelin.internal.OfferwallAdUnit
import com.teltelin.internal.PlayOptions
import com.teltelin.internal.Result
import com.teltelin.internal.RewardedAdUnit
import com.teltelin.internal.ScreenOrientation
import com.teltelin.internal.SurveyDelegate
import com.teltelin.internal.WindowUtils

import kotlin.math.roundToInt

/**
 * Full-screen activity that hosts the view of an ad placement and reports
 * the placement's events back to the caller through a [ResultReceiver].
 */
internal class AdActivity : Activity(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Each lazy resolves its component from AppComponents only on first use; loggerLazy is needed
     * even when setup fails before any other field is set.
     */
    private val registryLazy = lazy { AppComponents.getInstance().apiClient }
    private val displayerLazy = lazy { AppComponents.getInstance().adDisplayer }
    internal val loggerLazy = lazy { AppComponents.getInstance().logger }

    /**
     * Set only after the placement, options and ad unit checks pass, so onDestroy must test
     * isInitialized before touching it.
     */
    internal lateinit var adPresenter: AdController
    private lateinit var resultReceiver: ResultReceiver
    /**
     * Stays null until a view is built; the lifecycle callbacks cast it safely, so they do nothing
     * while it is null or when the view does not implement AdViewCallbacks.
     */
    private var adContainer: ViewGroup? = null
    private lateinit var localReceiver: AdActionReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Zero animation resources give the ad an instant opening with no transition.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }

        // The no-title feature is requested here because Android rejects window features requested
        // after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        // The receiver is read first because reportEvent sends through it; without one there is no
        // channel to the caller, so only the logger hears about the cancel.
        resultReceiver = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(
                "event_result_receiver",
                ResultReceiver::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("event_result_receiver") as? ResultReceiver
        } ?: run {
            loggerLazy.value.onResult(Result.Error.Cancelled)
            finish()
            return
        }

        // 1 read the placement id
        val placementId = intent.getStringExtra("placement_id")
        // A missing placement id cannot be looked up, so setup stops here with ConfigMissing.
        if (placementId == null) {
            reportEvent(Result.Error.ConfigMissing)
            finish(); return
        }
        // 2 get the entry for this placement from the registry
        val cacheEntry = registryLazy.value.get(placementId).let {
            // Any registry error is replaced by PlacementNotFound carrying the requested id, not
            // the registry's own error.
            when (it) {
                is Result.Success -> it.data
                is Result.Error -> {
                    reportEvent(Result.Error.PlacementNotFound(placementId))
                    finish(); return
                }
            }
        }
        // 3 pull PlayOptions off the intent
        val options = intent.extras?.let {
            // PlayOptions are stored under the "orientation" key; missing extras, a missing key or
            // a value of another type all end with InvalidResponse.
            if (Build.VERSION.SDK_INT >= 33) it.getSerializable("orientation", PlayOptions::class.java)
            else @Suppress("DEPRECATION") it.getSerializable("orientation") as? PlayOptions
        } ?: run { reportEvent(Result.Error.InvalidResponse); finish(); return }
        // 4 build the presenter for the ad model
        val model = cacheEntry.value
        val modelPlacementId = cacheEntry.key
        // A rewarded unit gets a renderer from the factory, an offerwall unit gets a
        // BannerController over its inner adModel, and any other unit type becomes WrongAdUnitType
        // with its class.
        val newPresenter = when (model) {
            is RewardedAdUnit -> Result.Success(
                AdViewFactory.createAdRenderer(model, modelPlacementId, options)
            )
            is OfferwallAdUnit -> Result.Success(
                BannerController(
                    AppComponents.getInstance().logger,
                    model.adModel,
                    modelPlacementId,
                    AdViewFactory.termsRepositoryLazy.value,
                    options,
                )
            )
            else -> Result.Error.WrongAdUnitType(model.javaClass)
        }.let {
            when (it) {
                is Result.Success<*> -> it.data as AdController
                is Result.Error -> {
                    // The WrongAdUnitType error is forwarded unchanged to the caller.
                    reportEvent(it)
                    finish()
                    return
                }
            }
        }
        // 5 Store presenter and build the actual view for it
        this.adPresenter = newPresenter
        // 6 Build view from the new presenter
        val container = try {
            // SurveyDelegate is checked first, so a presenter implementing both interfaces gets
            // the banner view; an exception thrown while building either view becomes
            // ShowSurveyViewError.
            if (adPresenter is SurveyDelegate) {
                AdViewFactory.createBannerView(this, adPresenter as SurveyDelegate)
            } else if (adPresenter is AdViewModel) {
                AdViewFactory.createNativeView(this, this.adPresenter as AdViewModel)
            } else {
                reportEvent(Result.Error.WrongViewModel(adPresenter.placementId, adPresenter::class.java))
                finish(); return
            }
        } catch (e: Exception) {
            reportEvent(Result.Error.ShowSurveyViewError(e))
            finish()
            return
        }
        // 7 Load content inside of view
        setContentView(
            container,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        // The current orientation value is applied once here, before orientationListener is
        // attached; Other passes its raw ActivityInfo constant through unchanged.
        requestedOrientation = when (val orientation = adPresenter.observeOrientation().valueRef.get()) {
            is ScreenOrientation.Sensor -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
            is ScreenOrientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            is ScreenOrientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            is ScreenOrientation.Other -> orientation.value
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        // 8 Get notified of the layout to report the visible size to the presenter
        container.viewTreeObserver.addOnGlobalLayoutListener(this@AdActivity)
        // 9 Store container, register state observers
        this.adContainer = container
        // The listener list is changed under a lock on the state object, the same lock used when
        // removing it in finishListener and onDestroy.
        val state = adPresenter.observeState()
        synchronized(state) {
            state.listeners.add(resultListener)
        }
        adPresenter.observeLoaded().addListener(finishListener)
        adPresenter.observeOrientation().addListener(orientationListener)
        // 10 listen for local broadcasts
        localReceiver = AdActionReceiver(this)
        // Registered only after every setup check passes; finishListener and onDestroy both
        // unregister it.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            localReceiver,
            IntentFilter("EventBus")
        )
        WindowUtils.configure(window)
    }

    // Back presses are forwarded to the presenter instead of closing the activity
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so Back never closes the activity directly; any exception from
        // destroy is swallowed, and the activity finishes once the loaded value turns false.
        runCatching { adPresenter.destroy() }
    }

    override fun onStart() {
        super.onStart()
        (adContainer as? AdViewCallbacks)?.onFailed()
    }

    override fun onResume() {
        super.onResume()
        (adContainer as? AdViewCallbacks)?.onClosed()
    }

    override fun onPause() {
        (adContainer as? AdViewCallbacks)?.onClicked()
        // The close transition is overridden before super.onPause so leaving the ad also has no
        // animation.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        super.onPause()
    }

    override fun onStop() {
        (adContainer as? AdViewCallbacks)?.onShown()
        super.onStop()
    }

    override fun onDestroy() {
        // The system may destroy the activity before the state becomes false, so the listeners and
        // the receiver are detached here as well; detaching twice does nothing.
        if (::adPresenter.isInitialized) {
            val state = adPresenter.observeState()
            synchronized(state) {
                state.listeners.remove(resultListener)
            }
            adPresenter.observeLoaded().removeListener(finishListener)
            adPresenter.observeOrientation().removeListener(orientationListener)
        }
        // localReceiver stays unset when setup returns early, and unregistering an unset field
        // would throw.
        if (::localReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(localReceiver)
        }
        super.onDestroy()
    }

    /**
     * On false, the presenter is dismissed first; then, inside runCatching, the displayer is shown
     * the container and Invalidate is sent if the presenter still reports showing, otherwise the
     * view is registered with the displayer. Errors there are ignored, so the detaching steps and
     * finish below always run.
     */
    private val finishListener: ObservableValue.Listener<Boolean> = ObservableValue.Listener { newValue ->
        // If state switches to `false`, we finish the activity
        if (newValue == false) {
            adPresenter.dismiss()
            runCatching {
                (adContainer as? AdViewCallbacks)?.let {
                    displayerLazy.value.show(this@AdActivity, it, adPresenter.placementId)
                }
                if (adPresenter.isShowing()) { sendResult(AdEvent.Invalidate) }
                else {
                    // A container that does not implement AdViewCallbacks skips registration but
                    // still reaches the teardown below.
                    val view = (adContainer as? AdViewCallbacks) ?: return@runCatching
                    displayerLazy.value.register(adPresenter.placementId, view)
                }
            }
            val state = adPresenter.observeState()
            synchronized(state) {
                state.listeners.remove(resultListener)
            }
            adPresenter.observeLoaded().removeListener(finishListener)
            adPresenter.observeOrientation().removeListener(orientationListener)
            // Wrapped because a failed unregister must not keep finish from running.
            runCatching {
                (LocalBroadcastManager.getInstance(applicationContext))
                    .unregisterReceiver(localReceiver)
            }
            finish()
        }
    }

    // Forwards every ad event to the caller
    private val resultListener = ObservableValue.Listener<AdEvent> { it ->
        it?.let { sendResult(it) }
    }

    /**
     * Uses the same mapping as the first orientation set in onCreate; both must change together.
     */
    private val orientationListener = ObservableValue.Listener<ScreenOrientation> {
        requestedOrientation = when (it) {
            is ScreenOrientation.Sensor -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
            is ScreenOrientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            is ScreenOrientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            is ScreenOrientation.Other -> it.value
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * Every event goes out with result code 1, serialized under "placement_result"; reportEvent
     * errors travel the same way wrapped in AdEvent.Error.
     */
    private fun sendResult(event: AdEvent) {
        resultReceiver.send(1,
            Bundle().apply { putSerializable("placement_result", event) }
        )
    }

    /**
     * Runs once: the listener removes itself after the first layout. Sizes are converted from
     * pixels to dp and rounded, e.g. a 1080 by 2340 frame at density 2.75 gives 392.7 and 850.9,
     * sent as 393 by 851.
     */
    override fun onGlobalLayout() {
        adContainer?.let {
            val bottom = Rect()
            it.getWindowVisibleDisplayFrame(bottom)
            val density = it.resources.displayMetrics.density
            val wDp = (bottom.width() / density).roundToInt()
            val hDp = (bottom.height() / density).roundToInt()
            adPresenter.setSize(Pair(wDp, hDp))
            it.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    // Reports an error to the caller and to the tracker
    private fun reportEvent(error: Result.Error) {
        // Only called after resultReceiver is set, since sendResult reads it; the logger gets the
        // bare error, while the caller gets it wrapped.
        sendResult(AdEvent.Error(error))
        loggerLazy.value.onResult(error)
    }

    companion object {
        const val sentinel = 0
    }
}
