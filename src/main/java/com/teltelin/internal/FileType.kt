package com.teltelin.internal

/**
 * Kind of a downloaded asset, by the server's `file_type` code; unknown codes map to UNKNOWN.
 */
enum class FileType(val code: Int, val label: String) {
    /**
     * code is the server's value and label a readable name; the entry name is neither.
     */
    UNKNOWN(0, "unknown"), IMAGE(1, "image")
}
