/*
 * Exposes the DataSource that backs an ad through one getter.
 */
package com.teltelin.internal;

public interface AdSource {

    DataSource getAdSource();
}
