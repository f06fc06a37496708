/*
 * Routes a WebView's navigation, resource requests, load errors and renderer loss to an
 * AdViewModel. Every navigation URL is checked against VastUrlParser: URLs it knows become
 * TrackingEvents for handleEvent, others go to loadContent, and the WebView never navigates on its
 * own. Every request URL is first passed to fetchAdData, and a successful fetch answers the
 * WebView with an empty body. Load and HTTP failures are wrapped as WebViewReceivedError for
 * onError, and a lost renderer closes the ad.
 */
package com.teltelin.internal;

import android.net.Uri;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewRenderProcessClient;

import java.io.ByteArrayInputStream;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ReplaceWith;

public final class AdWebViewClient extends WebViewClient {
    /**
     * The URL router is always the shared VastUrlParser instance; only the event handler and the
     * render client are injected.
     */
    public AdWebViewClient(AdViewModel eventHandler, WebViewRenderProcessClient renderClient) {
        super();
        this.eventHandler = eventHandler;
        this.urlRouter = VastUrlParser.INSTANCE;
        this.renderClient = renderClient;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // setWebViewRenderProcessClient exists only from API 29, so older devices never get the
        // render client; it is attached after a page finishes, not in the constructor.
        if (Build.VERSION.SDK_INT >= 29 && view != null) {
            view.setWebViewRenderProcessClient(renderClient);
        }
    }

    /**
     * Any non-null URL calls fetchAdData synchronously on the calling thread. Success yields an
     * empty plain-text UTF-8 response, so the WebView receives no content for that request. An
     * Error, or a request with no URL, falls back to the default WebViewClient behaviour.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        Uri uri = request != null ? request.getUrl() : null;
        String url = uri != null ? uri.toString() : null;
        if (url != null) {
            Result<WebResponse> fetchResult = eventHandler.fetchAdData(url);
            if (fetchResult instanceof Result.Success) {
                response = new WebResourceResponse("text/plain", "UTF-8",
                        new ByteArrayInputStream(new byte[0]));
            } else if (fetchResult instanceof Result.Error) {
                response = super.shouldInterceptRequest(view, request);
            } else {
                // A Result that is neither Success nor Error throws here, matching an exhaustive
                // match over the two cases.
                throw new NoWhenBranchMatchedException();
            }
        }
        return response != null ?
                response :
                super.shouldInterceptRequest(view, request);
    }

    /**
     * Always returns true, so the WebView never loads the URL itself. A URL the router knows, but
     * whose lookup returns null, is dropped without any call.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (urlRouter.hasResource(url)) {
            TrackingEvent event = urlRouter.findResource(url);
            if (event != null) {
                eventHandler.handleEvent(event);
            }
        } else {
            eventHandler.loadContent(url);
        }
        return true;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // String.valueOf turns a missing request into the text "null" instead of a null URL.
        String url = String.valueOf(request != null ? request.getUrl() : null);
        // Boxed so that a missing error can be reported with a null code.
        Integer errorCode = error != null ? Integer.valueOf(error.getErrorCode()) : null;
        String errorMessage = null;
        if (error != null) {
            CharSequence description = error.getDescription();
            if (description != null) {
                errorMessage = description.toString();
            }
        }
        this.eventHandler.onError(new Result.Error.WebViewReceivedError(url, errorCode, errorMessage));
    }

    /**
     * Only the HTTP status code is reported; nothing is read from the response body, so the
     * message stays null.
     */
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        String url = String.valueOf(request != null ? request.getUrl() : null);
        Integer errorCode = errorResponse != null ? Integer.valueOf(errorResponse.getStatusCode()) : null;
        String errorMessage = null;
        this.eventHandler.onError(new Result.Error.WebViewReceivedError(url, errorCode, errorMessage));
    }

    /**
     * Legacy error callback that predates WebResourceRequest; errors without a failing URL are
     * ignored.
     */
    @kotlin.Deprecated(message = "Deprecated in Java", replaceWith = @ReplaceWith(expression = "super.onReceivedError(view, errorCode, description, failingUrl)", imports = "android.webkit.WebViewClient"))
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl
    ) {
        if (failingUrl != null) {
            Result.Error.WebViewReceivedError failure = new Result.Error.WebViewReceivedError(failingUrl, errorCode, description);
            this.eventHandler.onError(failure);
        }
    }

    /**
     * Same routing as the request-based overload, applied to a plain string URL.
     */
    @kotlin.Deprecated(message = "Deprecated in Java")
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (urlRouter.hasResource(url)) {
            TrackingEvent teltelinEvent = urlRouter.findResource(url);
            if (teltelinEvent != null) {
                this.eventHandler.handleEvent(teltelinEvent);
            }
        } else {
            this.eventHandler.loadContent(url);
        }
        return true;
    }

    /**
     * Returning true tells the WebView that the renderer crash was handled, so the app process is
     * not killed. The ad is closed because this WebView can no longer be used.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        eventHandler.onClosed();
        return true;
    }

    public final AdViewModel eventHandler;
    public final ResourceLookup<TrackingEvent> urlRouter;
    public final WebViewRenderProcessClient renderClient;
}
