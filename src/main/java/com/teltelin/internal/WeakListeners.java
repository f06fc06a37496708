package com.teltelin.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public final class WeakListeners {

    // Hands the resource to the observable wrapped in a weak reference
    public static void addWeakListener(@Nullable Resource.UrlResource resource, @NonNull ObservableValue changeable) {
        // The observable holds the resource only weakly, so the caller must keep a strong
        // reference or it can be collected.
        changeable.setValueRef(new WeakReference<>(resource));
    }

}
