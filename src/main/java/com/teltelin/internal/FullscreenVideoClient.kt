/*
 * Shows a web page's fullscreen video view on top of the activity and takes it down again.
 * onShowCustomView saves the activity's requested orientation and the callback, adds the view to
 * the decor view, asks the host to reload and locks orientation through the host. onHideCustomView
 * removes the view, pushes the saved orientation back to the host and tells the callback. Between
 * onSessionStart and onSessionEnd, a false value on the host's surveyEnabledFlow also hides the
 * view.
 */
package com.teltelin.internal

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * A [WebChromeClient] for fullscreen video playback.
 *
 * @constructor create an instance.
 * @param activity the [Activity] associated with the context.
 * @param host the [SurveyDelegate] notified on events.
 */
internal class FullscreenVideoClient(
    activity: Activity,
    private val host: SurveyDelegate
) : AbstractChromeClient() {
    /**
     * Non-null while a fullscreen view is attached, so a second show request hides it instead of
     * stacking views.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    /**
     * Set only in onShowCustomView and never reset, so each later hide restores the same saved
     * value.
     */
    private var requestedOrientation: Int? = null
    /**
     * Held weakly so this client does not keep the activity alive; every use checks for null.
     */
    private val activityRef = WeakReference(activity)
    /**
     * The comparison with false means a null value does not hide the view.
     */
    private val visibilityListener = ObservableValue.Listener<Boolean> { value ->
        if (value == false) {
            onHideCustomView()
        }
    }

    /** @see AbstractChromeClient.onSessionStart */
    override fun onSessionStart() {
        host.surveyEnabledFlow.addListener(visibilityListener)
    }

    /** @see AbstractChromeClient.onSessionEnd */
    override fun onSessionEnd() {
        host.surveyEnabledFlow.removeListener(visibilityListener)
    }

    /** @see WebChromeClient.getVideoLoadingProgressView */
    override fun getVideoLoadingProgressView(): View? {
        // The survey is closed before the loading view is built; null is returned if the activity
        // is gone.
        host.onCloseSurvey()
        return activityRef.get()?.let {
            LoadingView(it, host)
        }
    }

    /** @see WebChromeClient.onHideCustomView */
    override fun onHideCustomView() {
        // If the activity is gone, customView is not cleared here.
        activityRef.get()?.let {
            (it.window.decorView as ViewGroup).removeView(customView)
            customView = null
        }

        requestedOrientation?.let {
            host.observeOrientation().setValue(ScreenOrientation.Other(it))
        }
        // The callback is cleared after it is notified, so a repeated hide does not call it again.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    /** @see WebChromeClient.onProgressChanged */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        host.progressFlow.setValue(newProgress)
    }

    /** @see WebChromeClient.onShowCustomView */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // A show request while a view is attached acts as a toggle and hides it.
        if (customView != null) {
            onHideCustomView()
            return
        }

        customView = view
        customView?.tag = "fullscreen_view"

        // If configValue is not a color that Color.parseColor accepts, the error is reported with
        // that value and black is used instead.
        try {
            customView?.setBackgroundColor(Color.parseColor(host.configValue))
        } catch (e: Exception) {
            host.onResult(Result.Error.VideoColorError(e, host.configValue))
            customView?.setBackgroundColor(Color.BLACK)
        }

        // Without a live activity, nothing is attached, but customView stays set.
        activityRef.get()?.also { activity ->
            requestedOrientation = activity.requestedOrientation
            customViewCallback = callback
            (activity.window.decorView as ViewGroup).addView(
                customView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            host.onReload()
            host.observeOrientation().setValue(ScreenOrientation.Other(ActivityInfo.SCREEN_ORIENTATION_LOCKED))
        }
    }

    /**@see onShowCustomView(View?, CustomViewCallback?) */
    @Deprecated("Deprecated in Java", ReplaceWith("onShowCustomView(view, callback)"))
    override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: CustomViewCallback?) {
        // The requested orientation argument is ignored.
        onShowCustomView(view, callback)
    }
}
