/*
 * A WebView for video ads, configured once when it is built and then bound to an AdViewModel.
 * initialize checks the model's type, installs the given clients and subscribes a
 * WebViewValueListener to the model's page state. After that, each new Resource value is loaded
 * through setJsInterface. clearState undoes all of this, and destroy calls it before the platform
 * teardown. Window focus changes go to the bound model first.
 */
package com.teltelin.internal;

import android.content.MutableContextWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

public final class VideoWebView extends SurveyWebView {
    /**
     * Null until initialize runs and again after clearState; each read checks it for null.
     */
    public AdViewModel viewModel;
    /**
     * A single listener instance per view, so initialize and clearState add and remove the same
     * object.
     */
    public final WebViewValueListener viewModelListener = new WebViewValueListener(this);

    public VideoWebView(MutableContextWrapper contextWrapper) {
        super(contextWrapper);
        this.configureView();
        this.configureSettings();
        this.configureCookies();
        this.setOnLongClickListener(VideoWebView::consumeLongClick);
    }

    public final void configureView() {
        this.setTag("video_web_view");
        // Renders the view into a hardware layer.
        this.setLayerType(LAYER_TYPE_HARDWARE, null);
        this.setLongClickable(false);
    }

    public final void configureSettings() {
        WebSettings settings = this.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File access is on, but content access and both file-URL cross-access settings below are
        // off.
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        settings.setAllowContentAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccessFromFileURLs(false);
        // LOAD_NO_CACHE sends every load to the network instead of the cache.
        settings.setCacheMode(
                WebSettings.LOAD_NO_CACHE
        );
        // Mode 2 is OVER_SCROLL_NEVER.
        this.setOverScrollMode(2);
    }

    public final void configureCookies() {
        // CookieManager's setting applies process-wide, so cookies are switched on only if they
        // are off. Third-party cookies are then allowed for this view.
        if (!CookieManager.getInstance().acceptCookie()) {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    }

    // Long presses are consumed so no context menu or text selection appears.
    public static final boolean consumeLongClick(View view) {
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        // The field is copied to a local before the null check, so the call uses the model seen by
        // that check.
        AdViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onWindowFocusChanged(hasWindowFocus);
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public final void clearState() {
        AdViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            ObservableValue pageState = viewModel.getPageState();
            if (pageState != null) {
                WebViewValueListener listener = this.viewModelListener;
                // Locks the observable, matching its own synchronized add and remove methods.
                synchronized (pageState) {
                    pageState.listeners.remove(listener);
                }
            }
        }

        this.viewModel = null;
        // A fresh WebViewClient replaces the ad's client and the chrome client is removed, so
        // neither receives this view's callbacks any longer.
        this.setWebViewClient(new WebViewClient());
        this.setWebChromeClient(null);
    }

    @Override
    public final void destroy() {
        // Unbinding runs before super.destroy, while the view is still usable.
        clearState();
        super.destroy();
    }

    @Override
    public final void initialize(AdController viewModel, WebChromeClient viewState, WebViewClient adConfig) {
        // Rejects any AdController that is not an AdViewModel with an IllegalStateException before
        // any state changes.
        if (!(viewModel instanceof AdViewModel)) {
            String message = "Wrong ViewModel type. Expected VideoAdViewModel and got " + viewModel.getClass().getName();
            throw new IllegalStateException(message);
        }
        AdViewModel model = this.viewModel = (AdViewModel) viewModel;
        this.setWebViewClient(adConfig);
        this.setWebChromeClient(viewState);
        ObservableValue pageState = model.getPageState();
        WebViewValueListener listener = this.viewModelListener;
        synchronized (pageState) {
            pageState.listeners.add(listener);
        }
    }

    @Override
    public final void setJsInterface(Resource resource) {
        if (resource instanceof Resource.StringResource) {
            // Inline HTML loads with a null base URL, UTF-8 encoding and an empty history URL. Any
            // other resource type is ignored.
            this.loadDataWithBaseURL(null, ((Resource.StringResource) resource).getContent(), "text/html; charset=utf-8", "UTF-8", "");
        } else if (resource instanceof Resource.UrlResource) {
            this.loadUrl(((Resource.UrlResource) resource).getUrl());
        }
    }
}
