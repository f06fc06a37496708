/*
 * Wraps a show listener so each callback runs at once when ThreadUtils reports the current thread
 * as the main thread, and is otherwise queued on the given executor. All three callbacks use the
 * same check. The static notify methods are the bodies of the queued lambdas and forward the same
 * arguments to the wrapped listener.
 */
package com.teltelin.internal;

import com.teltelin.listener.TeltelinException;
import com.teltelin.listener.TeltelinShowListener;

import java.util.concurrent.Executor;

public final class ThreadSafeShowListener implements TeltelinShowListener {
    public final Executor executor;
    public final TeltelinShowListener listener;

    public ThreadSafeShowListener(Executor executor, TeltelinShowListener teltelinShowListener) {
        this.executor = executor;
        this.listener = teltelinShowListener;
    }

    @Override // com.teltelin.listener.TeltelinShowListener
    public final void onClosed(String str) {
        // On the main thread the call is synchronous, so the listener has already run when
        // onClosed returns. From any other thread, onClosed returns once the executor has taken
        // the task.
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            this.listener.onClosed(str);
            return;
        }
        // The lambda captures this and str. The executor alone decides which thread the callback
        // finally runs on.
        this.executor.execute(() -> notifyClosed(this, str));
    }

    public static final void notifyClosed(ThreadSafeShowListener target, String str) {
        target.listener.onClosed(str);
    }

    @Override // com.teltelin.listener.TeltelinShowListener
    public final void onOpened(String str) {
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            this.listener.onOpened(str);
            return;
        }
        this.executor.execute(() -> notifyOpened(this, str));
    }

    public static final void notifyOpened(ThreadSafeShowListener target, String str) {
        target.listener.onOpened(str);
    }

    @Override // com.teltelin.listener.TeltelinShowListener
    public final void onShowFailed(String str, TeltelinException teltelinException) {
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            this.listener.onShowFailed(str, teltelinException);
            return;
        }
        // The exception object is passed on to the wrapped listener unchanged.
        this.executor.execute(() -> notifyShowFailed(this, str, teltelinException));
    }

    public static final void notifyShowFailed(ThreadSafeShowListener target, String str, TeltelinException teltelinException) {
        target.listener.onShowFailed(str, teltelinException);
    }
}
