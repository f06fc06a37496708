/*
 * Pairs a string key with an AdSource value.
 */
package com.teltelin.internal

interface CacheEntry {
    val key: String

    val value: AdSource
}
