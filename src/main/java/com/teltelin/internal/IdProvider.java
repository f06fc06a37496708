/*
 * Supplies an app id and an ad id as strings.
 */
package com.teltelin.internal;

public interface IdProvider {


    String getAppId();

    String getAdId();
}
