/*
 * Fetches a URL with a bare GET and passes the result through recover with ErrorMapper, which
 * rewrites unknown HTTP errors.
 */
package com.teltelin.internal

internal class ByteDownloader(private val httpClient: HttpClient) : ResourceLoader {
    override fun load(url: String): Result<ByteArray> {
        val result = httpClient.sendRequest(
            url = url,
            method = HttpClient.Method.GET,
            body = null,
            headers = null,
        )
        return result.recover(ErrorMapper)
    }
}
