package com.teltelin.internal

/**
 * Same shape as IdentifierRecord but typed with IdentifierKind.
 */
data class IdentifierInfo(
    val userId: String,
    val type: IdentifierKind,
    val optOut: Boolean
)
