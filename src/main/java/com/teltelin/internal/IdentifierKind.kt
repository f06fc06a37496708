package com.teltelin.internal

/**
 * Public mirror of IdentifierType, entries in the same order.
 */
enum class IdentifierKind {
    /**
     * Add entries in step with IdentifierType so the ordinals keep matching.
     */
    ADVERTISING_ID, USER_ID
}
