/*
 * Delivers reward callbacks to the wrapped TeltelinRewardListener from the main thread. A call
 * already on the main thread is forwarded directly; any other call is posted through the executor
 * to dispatchReward.
 */
package com.teltelin.internal;

import com.teltelin.listener.TeltelinReward;
import com.teltelin.listener.TeltelinRewardListener;

import java.util.concurrent.Executor;

public final class MainThreadRewardListener implements TeltelinRewardListener {

    public final Executor executor;
    public final TeltelinRewardListener delegate;

    public MainThreadRewardListener(Executor executor, TeltelinRewardListener delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public final void onRewardReceived(TeltelinReward reward) {
        if (ThreadUtils.isMainThread(Thread.currentThread())) {
            delegate.onRewardReceived(reward);
        } else {
            // The same reward instance is captured and reaches the delegate only when the posted
            // task runs.
            executor.execute(() -> this.dispatchReward(this, reward));
        }
    }

    public static final void dispatchReward(MainThreadRewardListener listener, TeltelinReward reward) {
        listener.delegate.onRewardReceived(reward);
    }
}
