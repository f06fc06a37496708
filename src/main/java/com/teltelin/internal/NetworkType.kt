package com.teltelin.internal

/**
 * Connection kind sent as `con_type`.
 */
internal enum class NetworkType(val value: String) {
    /**
     * value, not the entry name, is what is sent; keep those strings stable.
     */
    CELLULAR_DATA("cellular"), WIFI("wifi"), NONE("none")
}
