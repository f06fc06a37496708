/*
 * Sends an error report as a JSON POST and returns the client's result. Failures while building
 * the body and unknown HTTP errors are turned into report-specific result errors.
 */
package com.teltelin.internal

internal class ReportSender(httpClient: HttpUrlConnectionClient) : RequestHandler {

    private val httpClient: HttpClient = httpClient

    override fun process(report: ErrorReport): Result<*> {
        val body = try {
            // The Content-Length header below uses this byte array's size, so it counts encoded
            // bytes rather than characters.
            RequestJson.buildErrorEvent(report).toString().toByteArray()
        } catch (e: Exception) {
            // Returning here skips the network call entirely when the report cannot be serialized.
            return Result.Error.ReportRequestBodyError(e)
        }

        val headers = mapOf(
            "Content-Type" to "application/json",
            "Content-Length" to body.size.toString()
        )

        // When the teltelin.report.url system property is set, it replaces the built-in default
        // endpoint.
        return httpClient.sendRequest(
            url = System.getProperty("teltelin.report.url", "https://wss.reports.example/v1/report"), method = HttpClient.Method.POST,
            headers = headers, body = body
        ).recover { failure ->
            // Unknown HTTP errors are reported as report-specific HTTP errors
            if (failure is Result.Error.UnknownHttpError) {
                // Message and code are carried over unchanged; the lambda returns any other
                // failure as it is.
                Result.Error.ReportHttpError(message = failure.message, code = failure.code)
            } else failure
        }
    }
}
