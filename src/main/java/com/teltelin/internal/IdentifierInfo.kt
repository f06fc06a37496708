package com.teltelin.internal

/**
 * Same shape as IdentifierRecord but typed with IdentifierKind; toString keeps the IdentifierInfo
 * name.
 */
data class IdentifierInfo(
    val userId: String,
    val type: IdentifierKind,
    val optOut: Boolean
) {
    override fun toString(): String =
        "IdentifierInfo(userId=$userId, type=$type, optOut=$optOut)"
}
