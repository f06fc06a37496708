/*
 * Holds a user id with its IdentifierType and opt-out flag.
 */
package com.teltelin.internal

data class IdentifierRecord(
    val userId: String,
    val type: IdentifierType,
    val optOut: Boolean
)
