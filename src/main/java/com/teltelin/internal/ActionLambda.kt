package com.teltelin.internal

/**
 * A [EmptyAction] invoking another [EmptyAction].
 *
 * @constructor create an instance.
 * @param action the [EmptyAction] to invoke.
 */
internal class ActionLambda(private val action: () -> Unit) : () -> Unit {
    /**
     * Forwards to the wrapped action with no extra logic.
     */
    override fun invoke() {
        action.invoke()
    }
}
