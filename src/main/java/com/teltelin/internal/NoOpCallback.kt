/*
 * Returns a callback that accepts any value, null included, and does nothing.
 */
package com.teltelin.internal

@Suppress("FunctionName")
internal fun NoOpCallback(): (Any?) -> Unit = {}
