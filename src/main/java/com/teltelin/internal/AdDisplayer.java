/*
 * Contract for ad placements. It loads a placement from a string resource and a data source into a
 * Result. It also registers watchers, shows ads and reports whether a placement is loaded or
 * showing.
 */
package com.teltelin.internal;

import com.teltelin.internal.presentation.AdActivity;

public interface AdDisplayer {
    Result load(String placement, Resource.StringResource resource, DataSource source);

    void register(String placementId, AdViewCallbacks watcher);

    void show(AdActivity activityReference, AdViewCallbacks watcher, String event);

    boolean isShowing(String placement);

    boolean isLoaded(String placement);
}
