/*
 * Exception recording a placement together with the web view class expected and the one found.
 */
package com.teltelin.internal

internal data class WrongWebViewTypeException(
    val placement: String,
    val expectedType: Class<*>,
    val actualType: Class<*>
) : Exception()
