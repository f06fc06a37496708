/*
 * Anything that exposes a list of StoredPayload items.
 */
package com.teltelin.internal

interface DataSource {

    val items: List<StoredPayload>
}
