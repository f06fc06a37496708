package com.teltelin.internal

import com.teltelin.listener.TeltelinException
import com.teltelin.listener.TeltelinOfferwallLoadListener

/**
 * A function dispatching offerwall load failures.
 *
 * @constructor create an instance.
 * @param listener the [TeltelinOfferwallLoadListener] to dispatch on.
 * @param placementId the placement ID to report.
 */
internal class OfferwallLoadFailureLambda(
    private val listener: TeltelinOfferwallLoadListener?,
    private val placementId: String
) : (TeltelinException) -> Unit {
    /**
     * A null listener drops the failure silently; the placement id identifies which load failed.
     */
    override fun invoke(exception: TeltelinException) {
           listener?.onOfferwallLoadFailed(placementId, exception)

    }
}
