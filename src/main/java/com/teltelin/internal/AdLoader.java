/*
 * Loads a string resource from a typed data source into a Result.
 */
package com.teltelin.internal;

public interface AdLoader<T extends DataSource> {
    Result load(Resource.StringResource resource, T source);
}
