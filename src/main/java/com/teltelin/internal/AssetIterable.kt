package com.teltelin.internal

import org.json.JSONObject

/**
 * An [Iterable] over [JSONObject] instances.
 *
 * @constructor create an instance.
 * @param payload the underlying [JSONObject].
 */
internal class AssetIterable(private val payload: JSONObject) : Iterable<JSONObject> {
    override fun iterator(): Iterator<JSONObject> {
        // Throws JSONException when "assets" is missing or not an array; each iterator call reads
        // it again.
        val array = payload.getJSONArray("assets")
        return (0 until array.length()).asSequence().map(JsonArrayItemGetter(array)).iterator()
    }
}
