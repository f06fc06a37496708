/*
 * Supplies a single string key through getKey.
 */
package com.teltelin.internal;

public interface KeyProvider {


    String getKey();

}
