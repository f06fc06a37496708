package com.teltelin.internal

import org.json.JSONArray
import org.json.JSONObject

/**
 * For access on JSON arrays.
 *
 * @param array The JSON array.
 */
internal class JsonArrayItemGetter(private val array: JSONArray) : (Int) -> JSONObject {
    /**
     * Throws ClassCastException if the element is not an object, and JSONException if the index is
     * out of range.
     */
    override fun invoke(index: Int): JSONObject = array[index] as JSONObject
}
