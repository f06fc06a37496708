/*
 * Links a cache path to a URL path and file type, printed by label.
 */
package com.teltelin.internal

data class StoredPayload(
    val cachePath: String,
    val urlPath: String,
    val fileType: FileType
) {
    override fun toString(): String =
        "Asset(cachePath=$cachePath, urlPath=$urlPath, fileType=${fileType.label})"
}
