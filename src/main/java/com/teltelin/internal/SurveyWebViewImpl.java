/*
 * A WebView for survey content, configured once in its constructor, bound to a SurveyDelegate by
 * initialize and unbound by clearState, which destroy also runs. initialize requires a chrome
 * client and a controller of the expected types and sets both clients. It then binds any JsBridge
 * captured earlier by addJavascriptInterface, registers observer and viewClient on the delegate's
 * state and loading flows, and starts the chrome session. clearState undoes these steps in the
 * same order. While a delegate is set, key, focus, window and input events are forwarded to it,
 * and setJsInterface loads content according to the resource type.
 */
package com.teltelin.internal;

import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SurveyWebViewImpl extends SurveyWebView {
    /**
     * Set by initialize and told when a session starts and ends.
     */
    public AbstractChromeClient chromeClient;
    /**
     * Added to the delegate's state flow in initialize and removed from it in clearState.
     */
    public final LoadCallback observer;
    /**
     * Captured by addJavascriptInterface, bound to the delegate in initialize and released in
     * clearState.
     */
    public JsBridge jsBridge;
    /**
     * Added to the delegate's loading flow in initialize and removed from it in clearState.
     */
    public final SoftInputHider viewClient;
    /**
     * Null before initialize and after clearState; every method that forwards to it checks for
     * null first.
     */
    public SurveyDelegate viewModel;

    public SurveyWebViewImpl(MutableContextWrapper context) {
        super(context);
        // Both listeners are created once per view, so the same instances that are added to the
        // delegate's flows can later be removed.
        this.observer = new LoadCallback(this);
        this.viewClient = new SoftInputHider(context, this);
        this.setTag("survey_web_view");
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.setBackgroundColor(0);
        // This static switch applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);

        this.setupCookies();
        this.disableScrollBars();
        this.setupSettings();
        this.setupFocus();
        // The lambda passes this view in, so the static handleKey can reach its viewModel.
        this.setOnKeyListener((view, keyCode, event) -> handleKey(this, view, keyCode, event));
    }

    /**
     * Enter key-down calls onEnterPressed and Done/Search calls hideLoader, and both consume the event.
     * The second test compares getAction with IME action constants, so it matches by number, not
     * by key.
     */
    public static final boolean handleKey(SurveyWebViewImpl webView, View view, int keyCode, KeyEvent event) {
        // The event is consumed in both handled branches even when no delegate is set.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            SurveyDelegate delegate = webView.viewModel;
            if (delegate != null) {
                delegate.onEnterPressed();
            }
        } else if ((event == null || event.getAction() != EditorInfo.IME_ACTION_DONE) && (event == null || event.getAction() != EditorInfo.IME_ACTION_SEARCH)) {
            return false;
        } else {
            SurveyDelegate delegate = webView.viewModel;
            if (delegate != null) {
                delegate.hideLoader();
            }
        }

        return true;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Only a JsBridge is kept, but every object is still registered with the WebView under the
        // given name.
        if (object instanceof JsBridge) {
            this.jsBridge = (JsBridge) object;
        }

        super.addJavascriptInterface(object, name);
    }

    public final void setupCookies() {
        // Cookie acceptance is switched on app-wide if it is off, and third-party cookies are then
        // allowed for this view.
        if (!CookieManager.getInstance().acceptCookie()) {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    }

    public final void disableScrollBars() {
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
    }

    public final void setupSettings() {
        WebSettings settings = this.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // Scripts and DOM storage are enabled for the page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // File and content urls can be loaded, while file urls are not allowed to read other files
        // or other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // A wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccessFromFileURLs(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }

    @Override
    public void destroy() {
        // Unbinding runs first, so listener removal, session end and bridge release all happen
        // before super.destroy.
        this.clearState();
        super.destroy();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // When the action is 0 and the key code is 4, the delegate is told the survey was
        // dismissed; every other event goes to the default handling.
        if (event != null && event.getAction() == 0 && event.getKeyCode() == 4) {
            SurveyDelegate host = this.viewModel;
            if (host != null) {
                host.onSurveyDismissed();
            }

            // The event is consumed whether or not a delegate is set.
            return true;
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
    }

    public final void setupFocus() {
        this.setHapticFeedbackEnabled(false);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {
        SurveyDelegate delegate = this.viewModel;
        InputConnection connection;
        // The delegate-aware wrapper is used only when a delegate is set and the WebView supplies
        // a connection. Otherwise a plain BaseInputConnection in full-editor mode is returned.
        if (delegate != null && (connection = super.onCreateInputConnection(info)) != null) {
            return new TeltelinInputConnection(connection, delegate);
        } else {
            return new BaseInputConnection(this, true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The delegate hears about detachment before the superclass handles it.
        SurveyDelegate delegate = this.viewModel;
        if (delegate != null) {
            delegate.onDetachedFromWindow();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        SurveyDelegate delegate = this.viewModel;
        if (delegate != null) {
            delegate.onWindowFocusChanged(hasWindowFocus);
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        // The bridge reference is cleared whatever name is removed, without calling release.
        this.jsBridge = null;
        super.removeJavascriptInterface(name);
    }

    public static final void loadUrlSafely(SurveyWebViewImpl view, String url) {
        view.loadUrl(url);
    }

    @Override
    public void clearState() {
        SurveyDelegate delegate = this.viewModel;
        if (delegate != null) {
            ObservableValue stateFlow = delegate.getSurveyStateFlow();
            if (stateFlow != null) {
                LoadCallback callback = this.observer;
                // The listener list is edited under a lock on the flow object, the same lock
                // initialize holds when adding.
                synchronized (stateFlow) {
                    stateFlow.listeners.remove(callback);
                }
            }
        }

        delegate = this.viewModel;
        if (delegate != null) {
            ObservableValue<Boolean> loadingFlow = delegate.getLoadingFlow();
            if (loadingFlow != null) {
                loadingFlow.removeListener(this.viewClient);
            }
        }

        AbstractChromeClient chrome = this.chromeClient;
        if (chrome != null) {
            chrome.onSessionEnd();
        }

        JsBridge bridge = this.jsBridge;
        if (bridge != null) {
            bridge.release();
        }

        // Clearing the delegate turns the forwarding methods into no-ops, and a plain
        // WebViewClient replaces the survey client, so its error callbacks stop reaching the old
        // delegate.
        this.viewModel = null;
        this.setWebChromeClient(null);
        this.setWebViewClient(new WebViewClient());
    }

    @Override
    public void setJsInterface(Resource resource) {
        // HTML and plain urls are loaded through actions posted to the main thread, and mediation
        // urls go through the blank-page reset. Any other Resource type is ignored.
        if (resource instanceof Resource.StringResource) {
            AppUtils.postToMainThread(this.getContext(), new HtmlLoader(this, ((Resource.StringResource) resource).getContent()));
        } else if (resource instanceof Resource.UrlResource) {
            AppUtils.postToMainThread(this.getContext(), new LoadUrlAction(this, ((Resource.UrlResource) resource).getUrl()));
        } else if (resource instanceof Resource.MediationResource) {
            this.loadUrlDelayed(((Resource.MediationResource) resource).getUrl());
        }

    }

    public final void loadUrlDelayed(String url) {
        // post queues the reset on this view's own message queue.
        this.post(() -> reloadBlank(this, url));
    }

    // Resets the page to a blank state, then loads the url after a short delay
    public static final void reloadBlank(SurveyWebViewImpl view, String url) {
        view.setBackgroundColor(Color.WHITE);
        view.clearHistory();
        view.clearCache(true);
        view.loadUrl("about:blank");

        // postDelayed counts milliseconds, so the target url loads about 300 ms after about:blank
        // was requested.
        view.postDelayed(() -> loadUrlSafely(view, url), 300L);
    }

    @Override
    public void initialize(AdController controller, WebChromeClient webChromeClient, WebViewClient webViewClient) {
        // Both type checks run before any state changes, so a wrong argument throws
        // IllegalStateException naming the actual class and leaves the view unbound.
        if (!(webChromeClient instanceof AbstractChromeClient)) {
            String message = "Wrong WebChromeClient type. Expected SurveyWebChromeClient and got "
                    + webChromeClient.getClass().getName();
            throw new IllegalStateException(message);
        }
        if (!(controller instanceof SurveyDelegate)) {
            String message = "Wrong ViewModel type. Expected SurveyAdViewModel and got " + controller.getClass().getName();
            throw new IllegalStateException(message);
        }
        SurveyDelegate delegate = (SurveyDelegate) controller;
        this.viewModel = delegate;
        this.setWebChromeClient(webChromeClient);
        this.chromeClient = (AbstractChromeClient) webChromeClient;
        this.setWebViewClient(webViewClient);
        // A bridge is bound only if addJavascriptInterface supplied one before this call.
        JsBridge bridge = this.jsBridge;
        if (bridge != null) {
            bridge.bind(delegate);
        }

        ObservableValue stateFlow = delegate.getSurveyStateFlow();
        LoadCallback callback = this.observer;
        synchronized (stateFlow) {
            stateFlow.listeners.add(callback);
        }
        delegate.getLoadingFlow().addListener(this.viewClient);
        AbstractChromeClient chrome = this.chromeClient;
        if (chrome != null) {
            // The session start is signalled last, after both listeners are registered.
            chrome.onSessionStart();
        }
    }
}
