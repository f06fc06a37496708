/*
 * Reports WebView load failures to the SurveyDelegate as Result.Error.WebViewReceivedError, built
 * from the failing url, a code and a description. Both onReceivedError overloads and
 * onReceivedHttpError take this path. shouldInterceptRequest only logs requested urls at debug
 * level and lets every load proceed as usual.
 */
package com.teltelin.internal;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.ReplaceWith;

public final class SurveyWebViewClient extends WebViewClient {
    public final SurveyDelegate viewModel;

    public SurveyWebViewClient(SurveyDelegate viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    @kotlin.Deprecated(message = "Deprecated in Java", replaceWith = @ReplaceWith(expression = "super.onReceivedError(view, errorCode, description, failingUrl)", imports = {"android.webkit.WebViewClient"}))
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // String.valueOf turns a null url into the text "null" instead of passing null on.
        String url = String.valueOf(failingUrl);
        Integer code = errorCode;
        this.viewModel.onError(new Result.Error.WebViewReceivedError(url, code, description));
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The default handling runs before the error is forwarded.
        super.onReceivedHttpError(view, request, errorResponse);
        String url = String.valueOf(request != null ? request.getUrl() : null);
        Integer statusCode = errorResponse != null ? Integer.valueOf(errorResponse.getStatusCode()) : null;
        // Missing parts appear as "null" in the concatenation, for example "null, response=null"
        // when both the request and the response are null.
        String description = (request != null ? WebRequestFormatter.format(request) : null) + ", response="
                + (errorResponse != null ? WebResponseKt.describeResponse(errorResponse) : null);
        this.viewModel.onError(new Result.Error.WebViewReceivedError(url, statusCode, description));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request != null) {
            Uri uri = request.getUrl();
            if (uri != null) {
                String url = uri.toString();
                // Logging happens only when the configured level is at or after DEBUG in
                // LogLevel's declaration order.
                if (url != null && SdkLogger.logLevel.compareTo(LogLevel.DEBUG) >= 0) {
                    Log.d("SurveySdk", url);
                }
            }
        }

        // Returning the default result means no request is replaced or blocked here.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String description = null;
        String url = String.valueOf(request != null ? request.getUrl() : null);
        // The code is null when no error object is given, and the description is null when the
        // error or its text is missing.
        Integer errorCode = error != null ? Integer.valueOf(error.getErrorCode()) : null;
        if (error != null) {
            CharSequence text = error.getDescription();
            if (text != null) {
                description = text.toString();
            }
        }
        this.viewModel.onError(new Result.Error.WebViewReceivedError(url, errorCode, description));
    }
}
