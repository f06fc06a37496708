/*
 * Sends one HTTP request through HttpURLConnection and maps the outcome to a Result. Headers are
 * set before any body is written, because getting the output stream opens the connection. Only a
 * status of exactly 200 yields the response bytes; any other status, such as 204 or 404, gives an
 * HttpError carrying the url, code and message. Exceptions are sorted by type: an
 * InterruptedIOException, which includes socket timeouts, gives SuppressedError; other
 * IOExceptions give ConnectionIOError; anything else gives HttpClientError.
 */
package com.teltelin.internal;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kotlin.io.ByteStreamsKt;

public final class HttpUrlConnectionClient implements HttpClient {
    public final int connectTimeout;

    public HttpUrlConnectionClient() {
        // Connect timeout in milliseconds, 10 seconds.
        this.connectTimeout = 10000;
    }

    @Override
    public final Result<byte[]> sendRequest(String url, HttpClient.Method method, Map<String, String> headers, byte[] body) {
        try {
            // A malformed url throws MalformedURLException, an IOException, so it ends as
            // ConnectionIOError; a url whose connection is not HTTP fails this cast and ends as
            // HttpClientError.
            HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setRequestMethod(method.value);
            connection.setConnectTimeout(this.connectTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            if (body != null) {
                connection.setDoOutput(true);
                try {
                    OutputStream dos = new DataOutputStream(connection.getOutputStream());
                    dos.write(body);
                    dos.close();
                } catch (Exception e) {
                    // A failed body write returns at once, before connect is called.
                    return new Result.Error.ReportRequestBodyError(e);
                }
            }

            // The url is logged when SdkLogger.logLevel compares at or above DEBUG in that enum's
            // order.
            if (SdkLogger.logLevel.compareTo(LogLevel.DEBUG) >= 0) {
                Log.d("Teltelin", url);
            }
            connection.connect();
            Result result;
            if (connection.getResponseCode() == 200) {
                byte[] bytes = ByteStreamsKt.readBytes(connection.getInputStream());
                connection.getInputStream().close();
                result = new Result.Success<>(bytes);
            } else {
                result = new Result.Error.HttpError(url, connection.getResponseCode(), connection.getResponseMessage());
            }

            connection.disconnect();
            return result;
        } catch (InterruptedIOException e) {
            return Result.Error.SuppressedError.INSTANCE;
        } catch (IOException e) {
            return new Result.Error.ConnectionIOError(e);
        } catch (Exception e) {
            return new Result.Error.HttpClientError(e);
        }
    }
}
