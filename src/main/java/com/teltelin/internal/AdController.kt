/*
 * Declares a placement-bound ad controller that also receives survey events: callers observe ad
 * events, orientation and loaded status, set a size, and drive pause, reload, dismiss and destroy.
 */
package com.teltelin.internal

internal interface AdController : SurveyEventListener {
    val placementId: String

    sealed interface State {
        data object NotReady : State
        data object Active : State
        data object Completed : State
        data object Dismissed : State
        data class Error(val error: Result.Error) : State
    }

    fun observeState(): ObservableValue<AdEvent>
    fun observeOrientation(): ObservableValue<ScreenOrientation>
    fun observeLoaded(): ObservableValue<Boolean>

    fun setSize(size: Pair<Int, Int>)
    fun destroy()
    fun pause()
    fun reload()
    fun isShowing(): Boolean
    fun dismiss()
}
