/*
 * Exception type and message pair; toString labels it ExceptionEntryValue.
 */
package com.teltelin.internal

data class ExceptionDetail(
    val type: String,
    val message: String
) {
    override fun toString() = "ExceptionEntryValue(type=$type, message=$message)"
}
