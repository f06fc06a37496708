/*
 * Holds one value by weak reference and notifies the registered listeners each time a value is
 * set. With a Handler, notification is posted and listeners run on that handler's thread, reading
 * the value when they run; without one, they run at once on the setter's thread while the object's
 * lock is held. Code elsewhere locks the instance directly to edit the listener queue, which
 * matches the synchronized add and remove methods here.
 */
package com.teltelin.internal;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ObservableValue<T> {
    public final ConcurrentLinkedQueue<Listener<T>> listeners;
    public final Handler handler;
    /**
     * Only a weak reference is kept, so getValue returns null once nothing else holds the value.
     */
    public WeakReference<T> valueRef;

    public ObservableValue(Handler handler) {
        this.handler = handler;
        this.valueRef = new WeakReference<>(null);
        this.listeners = new ConcurrentLinkedQueue<>();
    }

    public ObservableValue() {
        this((Handler) null);
    }

    public ObservableValue(T value) {
        this(value, null);
    }

    // Default-argument constructor: bit 0 of the mask drops the value, bit 1 drops the handler.
    public ObservableValue(Object value, Handler handler, int defaultsMask) {
        this((T) ((defaultsMask & 1) != 0 ? null : value), (defaultsMask & 2) != 0 ? null : handler);
    }

    /**
     * Every set notifies, even when the new value equals the old one.
     */
    public final void setValueRef(WeakReference<T> value) {
        synchronized (this) {
            this.valueRef = value;
            this.notifyListeners();
        }
    }

    public final T getValue() {
        return this.valueRef.get();
    }

    public final void setValue(T value) {
        this.setValueRef(new WeakReference<>(value));
    }

    public final synchronized void addListener(Listener<T> listener) {
        this.listeners.add(listener);
    }

    public final synchronized void removeListener(Listener<T> listener) {
        this.listeners.remove(listener);
    }

    public final void bindState(Resource.UrlResource resource) {
        WeakListeners.addWeakListener(resource, this);
    }

    public final void notifyListeners() {
        synchronized (this) {
            Handler handler = this.handler;
            if (handler != null) {
                // The posted dispatch reads valueRef only when it runs, so setValue(a) followed by
                // setValue(b) before the post executes makes both dispatches deliver b.
                handler.post(() -> dispatchToListeners(this));
            } else {
                for (Listener<T> listener : this.listeners) {
                    listener.onValueChanged(this.valueRef.get());
                }
            }
        }
    }

    public ObservableValue(T value, Handler handler) {
        this(handler);
        // Runs after this(handler), so the queue exists. Because no listener can be registered
        // yet, this only stores the value, or posts an empty dispatch when there is a handler.
        this.setValueRef(new WeakReference<T>(value));
    }

    /**
     * Runs on the handler thread without the lock; ConcurrentLinkedQueue iteration is weakly
     * consistent, so listeners added or removed meanwhile do not cause an exception.
     */
    public static final void dispatchToListeners(ObservableValue observable) {
        for (Iterator iterator = observable.listeners.iterator(); iterator.hasNext();) {
            Listener listener = (Listener) iterator.next();
            listener.onValueChanged(observable.valueRef.get());
        }
    }

    public interface Listener<T> {
        void onValueChanged(T value);
    }
}
