package com.teltelin.builder

/**
 * The ordinal is sent as `platform`, so the entries keep this order.
 */
enum class Platform {
    /**
     * Append new entries at the end; reordering or inserting changes the values sent.
     */
    NATIVE, FLUTTER, CORDOVA, UNITY, ADMOB, REACT_NATIVE, MAX, IRON_SOURCE
}
