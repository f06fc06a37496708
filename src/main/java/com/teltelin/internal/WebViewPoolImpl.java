/*
 * Keeps ready web views in one concurrent map and records each borrow in another. obtain moves a
 * view out of the cache, points its MutableContextWrapper at the borrower and records the borrower
 * and view hash codes. release checks those hash codes, points the wrapper back at the pool's own
 * context and posts removal of the view to the main thread. A released view is not put back in the
 * cache, so contains turns false once a view is obtained.
 */
package com.teltelin.internal;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.webkit.WebView;

import com.teltelin.internal.presentation.AdActivity;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

public final class WebViewPoolImpl implements WebViewPool {

    public final Context context;
    /**
     * Views waiting to be shown; an entry leaves on obtain or destroy.
     */
    public final ConcurrentHashMap<String, SurveyWebView> webViews;
    /**
     * Placement id to borrower and view hash codes; a later obtain for the same id overwrites the
     * earlier record.
     */
    public final ConcurrentHashMap<String, WebViewPoolImpl.BorrowedViewData> borrowers;

    public WebViewPoolImpl(Context context) {
        this.context = context;
        this.webViews = new ConcurrentHashMap<>();
        this.borrowers = new ConcurrentHashMap<>();
    }

    @Override
    public final void put(String placementId, SurveyWebView surveyWebView) {
        this.webViews.put(placementId, surveyWebView);
    }

    @Override
    public final boolean contains(String placementId) {
        return this.webViews.containsKey(placementId);
    }

    @Override
    public final boolean destroy(String placementId) {
        // Returns true only when a cached view existed and was destroyed; a borrowed view is no
        // longer in webViews, so destroy does not reach it.
        WebView webView = (SurveyWebView)this.webViews.remove(placementId);
        boolean destroyed;

        Unit unit;

        if (webView != null) {
            webView.destroy();
            unit = Unit.INSTANCE;
        } else {
            unit = null;
        }

        if (unit != null) {

            destroyed = true;
        } else {
            destroyed = false;
        }

        return destroyed;
    }

    @Override
    public final <T extends SurveyWebView> T obtain(Context borrower, String placementId, Class<T> type) throws WrongWebViewTypeException {
        WebView webView = (WebView)this.webViews.get(placementId);

        if (webView != null) {
            Context webViewContext = webView.getContext();

            // The view's base context is swapped through this wrapper, so the same view can move
            // between borrower and pool without being recreated.
            if (!(webViewContext instanceof MutableContextWrapper)) {
                throw new IllegalStateException("Cached web view stored without a mutable context wrapper.");
            } else {
                ((MutableContextWrapper)webViewContext).setBaseContext(borrower);
                // The view leaves the cache before the type check, so after a
                // WrongWebViewTypeException it stays removed and recorded as borrowed.
                this.webViews.remove(placementId);
                // Borrower and view are tracked by hash codes, so the record holds no reference to
                // the borrower's Context.
                this.borrowers.put(placementId, new BorrowedViewData(borrower.hashCode(), webView.hashCode()));

                T surveyWebView = type.isInstance(webView) ? type.cast(webView) : null;

                if (surveyWebView != null) {
                    return surveyWebView;
                } else {
                    throw new WrongWebViewTypeException(placementId, type, webView.getClass());
                }
            }
        } else {
            // A missing entry, including one already obtained, throws here, so callers need
            // contains to be true first.
            throw new RuntimeException("Pool not having a cached web view instance when obtain() was called.");
        }
    }

    @Override
    public final boolean release(AdActivity borrower, SurveyWebView webView, String placementId) {
        WebViewPoolImpl.BorrowedViewData borrowedData = (WebViewPoolImpl.BorrowedViewData)this.borrowers.get(placementId);
        boolean released;
        if (borrowedData != null) {
            // If activity A borrowed the view and activity B calls release, B's hash code differs,
            // so false returns and the record and view are left as they are.
            if (borrowedData.borrower != borrower.hashCode()) {
                return false;
            }

            Context webViewContext = webView.getContext();
            if (!(webViewContext instanceof MutableContextWrapper)) {
                throw new IllegalStateException("Cached web view stored without a mutable context wrapper.");
            }

            ((MutableContextWrapper)webViewContext).setBaseContext(this.context);

            AppUtils.postToMainThread(borrower, new RemoveViewAction(webView));

            // This check comes after the context swap and the posted removal, so those have
            // already happened when it throws, and the borrow record is kept.
            if (borrowedData.signature != webView.hashCode()) {
                throw new IllegalStateException("A different web view is released other than what we have given out.".toString());
            }

            this.borrowers.remove(placementId);
            released = true;
        }  else {
            // With no borrow record for this id, release returns false without touching the view.
            released = false;
        }

        return released;
    }


    /**
     * Value pair of a borrower's and a view's hash codes, compared field by field in equals.
     */
    public static final class BorrowedViewData {
        public final int borrower;
        public final int signature;

        public BorrowedViewData(int borrower, int signature) {
            this.borrower = borrower;
            this.signature = signature;
        }

        @Override
        public String toString() {
            return "WebViewData(borrower=" + this.borrower + ", signature=" + this.signature + ")";
        }

        @Override
        public int hashCode() {
            // For example, borrower 7 and signature 3 hash to 7 * 31 + 3 = 220.
            return (Integer.hashCode(this.borrower) * 31) + Integer.hashCode(this.signature);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof WebViewPoolImpl.BorrowedViewData)) {
                return false;
            } else {
                WebViewPoolImpl.BorrowedViewData otherData = (WebViewPoolImpl.BorrowedViewData)other;
                if (this.borrower != otherData.borrower) {
                    return false;
                } else {
                    return this.signature == otherData.signature;
                }
            }
        }
    }
}
