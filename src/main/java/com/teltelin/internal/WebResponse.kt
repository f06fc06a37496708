/*
 * Status code and phrase pair, defaulting to 200 and "OK".
 */
package com.teltelin.internal

data class WebResponse(val status: Int = 200, val phrase: String = "OK")
