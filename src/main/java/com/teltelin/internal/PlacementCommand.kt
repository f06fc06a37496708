/*
 * Serializable commands: stop one placement, stop all, or destroy with an optional placement id.
 */
package com.teltelin.internal

import java.io.Serializable

internal sealed interface PlacementCommand : Serializable {
    data class Stop(val placementId: String) : PlacementCommand
    data object StopAll : PlacementCommand
    data class Destroy(val placementId: String? = null) : PlacementCommand
}
