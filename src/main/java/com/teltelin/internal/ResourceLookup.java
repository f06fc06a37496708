/*
 * Contract to check for, and fetch, a TrackingEvent by resource id.
 */
package com.teltelin.internal;

public interface ResourceLookup<T> {
    boolean hasResource(String resourceId);

    TrackingEvent findResource(String resourceId);
}
