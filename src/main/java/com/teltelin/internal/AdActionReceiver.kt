/*
 * Broadcast receiver bound to one AdActivity that reads a serialized PlacementCommand from the
 * intent's "action" extra and applies it to the activity's presenter. It destroys, pauses a
 * matching placement or pauses unconditionally, and logs a missing command as an error.
 */
package com.teltelin.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.teltelin.internal.presentation.AdActivity

internal class AdActionReceiver(private val activity: AdActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val action: PlacementCommand? =
            intent?.extras?.run {
                // API 33 and up use the class-typed getSerializable overload; older releases fall
                // back to the untyped call with a safe cast, so a wrong type yields null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    this.getSerializable(
                        "action",
                        PlacementCommand::class.java
                    )
                else
                    this.getSerializable("action") as? PlacementCommand
            }
        when (action) {
            is PlacementCommand.Destroy -> {
                if (activity.adPresenter.placementId == null) {
                    activity.adPresenter.destroy()
                }
            }
            is PlacementCommand.Stop -> {
                if (action.placementId == activity.adPresenter.placementId)
                    activity.adPresenter.pause()
            }
            is PlacementCommand.StopAll -> activity.adPresenter.pause()
            null -> activity.loggerLazy.value.onResult(
                Result.Error.ReceivedBroadcastWithNoAction(
                    intent?.extras.toString()
                )
            )
        }
    }
}
