/*
 * A user keyed by id whose ipAddress is always the same fixed template value.
 */
package com.teltelin.internal

data class User (
    val id: String
) {
    val ipAddress: String = "{{auto}}"

    override fun hashCode(): Int = id.hashCode() * 31 + ipAddress.hashCode()

    override fun toString(): String = "User(id=$id, ipAddress=$ipAddress)"
}
