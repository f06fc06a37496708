/*
 * Use case that takes a placement id, removes its entry from the session store and then calls
 * isShowing on the displayer for the same id.
 */
package com.teltelin.internal;

import kotlin.Unit;

public final class DismissAdHandler extends UseCase {
    public final SessionStore cache;
    public final AdDisplayer displayer;

    public DismissAdHandler(SessionStore sessionStore, AdDisplayer adDisplayer) {
        this.cache = sessionStore;
        this.displayer = adDisplayer;
    }

    @Override
    public final Result doExecute(Object o) {
        String str = (String) o;
        if (str != null) {
            this.cache.remove(str);
            this.displayer.isShowing(str);
            return new Result.Success<>(Unit.INSTANCE);
        }
        // A null id gives NotSupported and touches neither the store nor the displayer.
        return Result.Error.NotSupported.INSTANCE;
    }
}
