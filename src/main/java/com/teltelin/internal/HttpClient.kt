package com.teltelin.internal

/**
 * Sends one HTTP request and returns the response body, or an Error.
 */
internal interface HttpClient {
    enum class Method(@JvmField val value: String) { GET("GET"), POST("POST") }

    /**
     * headers and body may be null, for example for a GET without a body.
     */
    fun sendRequest(url: String, method: Method, headers: Map<String, String>?, body: ByteArray?): Result<ByteArray>
}
