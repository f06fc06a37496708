/*
 * Holds the current event and reward listeners in AtomicReferences, so they can be read and
 * replaced from different threads without locking. Each getter returns whatever is stored, or null
 * before anything has been set. The executor passed in is kept in a field.
 */
package com.teltelin.internal;

import com.teltelin.listener.TeltelinEventListener;
import com.teltelin.listener.TeltelinRewardListener;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class ListenerRegistry implements ListenerProvider {
    public final AtomicReference<TeltelinEventListener> eventListener;
    public final AtomicReference<TeltelinRewardListener> rewardListener;
    public final Executor executor;

    public ListenerRegistry(Executor executor) {
        this.executor = executor;
        this.rewardListener = new AtomicReference<>();
        this.eventListener = new AtomicReference<>();
    }

    @Override
    public final TeltelinRewardListener getRewardListener() {
        return this.rewardListener.get();
    }

    @Override
    public final TeltelinEventListener getEventListener() {
        return this.eventListener.get();
    }

}
