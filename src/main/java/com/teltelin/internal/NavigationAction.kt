package com.teltelin.internal

/** A navigation action: [Redirect] or [Close]. */
internal sealed class NavigationAction {
    /** @property url the URL to navigate to.
     * @property title the title.
     * @property description the description text.
     * @property actionConfirm the caption confirming the navigation action.
     * @property actionCancel the caption cancelling the navigation action.
     */
    data class Redirect(
        val url: String,
        val title: String,
        val description: String,
        val actionConfirm: String,
        val actionCancel: String
    ) : NavigationAction()

    /**
     * Close carries no data, so a single instance serves every close action.
     */
    data object Close : NavigationAction()

    /** An empty marker class. */
    internal class EmptyMarker
}
