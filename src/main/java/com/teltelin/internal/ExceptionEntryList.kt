/*
 * Wraps a list of ExceptionDetail values; toString labels it ExceptionEntry.
 */
package com.teltelin.internal

data class ExceptionEntryList(
    val values: List<ExceptionDetail>
) {
    override fun toString() = "ExceptionEntry(values=$values)"
}
