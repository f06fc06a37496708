/*
 * Pairs an endpoint and optional body with the BaseParams to send.
 */
package com.teltelin.internal

internal data class SendToServerRequest(
    val endpoint: String,
    val body: String?,
    val base: BaseParams
)
