package com.teltelin.internal

/**
 * The ordinal is sent as `sdk_device_id_type`; IdentifierKind keeps the same order.
 */
enum class IdentifierType {
    /**
     * Append only; reordering changes the sent value and breaks the match with IdentifierKind.
     */
    ADVERTISING_ID, USER_ID
}
