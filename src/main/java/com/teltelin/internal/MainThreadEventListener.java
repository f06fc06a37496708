/*
 * Decorates a TeltelinEventListener so that its callbacks reach the delegate from the main thread.
 * A call made on the main thread is forwarded at once, on the caller's stack. A call from any
 * other thread is wrapped in a lambda and handed to the executor, which later calls a static
 * dispatch helper. Direct calls run at once while posted ones wait, so the delegate can see events
 * in a different order from the calls.
 */
package com.teltelin.internal;

import com.teltelin.listener.TeltelinEventListener;

import java.util.concurrent.Executor;

public final class MainThreadEventListener implements TeltelinEventListener {

    /**
     * Posted callbacks run wherever this executor runs them; they reach the main thread only if
     * the executor targets it, as MainThreadExecutor does.
     */
    public final Executor executor;
    public final TeltelinEventListener delegate;

    public MainThreadEventListener(Executor executor, TeltelinEventListener delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public final void onStart(String placement) {
        // ThreadUtils.isMainThread picks the path; when it returns true, the delegate is called
        // synchronously.
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            delegate.onStart(placement);
        } else {
            // The lambda captures placement, and the delegate is read inside dispatchStart only
            // when the task runs.
            executor.execute(() -> this.dispatchStart(this, placement));
        }
    }

    @Override
    public final void onComplete(String placement) {
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            delegate.onComplete(placement);
        } else {
            executor.execute(() -> this.dispatchComplete(this, placement));
        }
    }

    @Override
    public final void onUserReject(String placement) {
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            delegate.onUserReject(placement);
        } else {
            executor.execute(() -> this.dispatchUserReject(this, placement));
        }
    }

    @Override
    public final void onClick(String placement) {
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            delegate.onClick(placement);
        } else {
            executor.execute(() -> this.dispatchClick(this, placement));
        }
    }

    @Override
    public final void onUserNotEligible(String placement) {
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            delegate.onUserNotEligible(placement);
        } else {
            executor.execute(() -> this.dispatchUserNotEligible(this, placement));
        }
    }

    /**
     * Static helpers that the posted lambdas call; each one forwards a single event to
     * listener.delegate.
     */
    public static final void dispatchStart(MainThreadEventListener listener, String placement) {
        listener.delegate.onStart(placement);
    }

    public static final void dispatchComplete(MainThreadEventListener listener, String placement) {
        listener.delegate.onComplete(placement);
    }

    public static final void dispatchClick(MainThreadEventListener listener, String placement) {
        listener.delegate.onClick(placement);
    }

    public static final void dispatchUserReject(MainThreadEventListener listener, String placement) {
        listener.delegate.onUserReject(placement);
    }

    public static final void dispatchUserNotEligible(MainThreadEventListener listener, String placement) {
        listener.delegate.onUserNotEligible(placement);
    }
}
